package com.cisco.thunderhead.util;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.JsonParseException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RFC3339Date extends BaseBean implements Comparable<RFC3339Date>
{
    private Date date;

    public RFC3339Date()
    {
        // Defaults to the current time.
        date = new Date();
    }

    public RFC3339Date(String dateStr) throws JsonParseException
    {
        try
        {
             // An empty string leaves date null, after which toString, getDate and compareTo throw
             // NullPointerException.
             date = getFormattedDate(dateStr);
        }
        catch (ParseException pe)
        {
            throw new JsonParseException( pe );
        }
    }

    public RFC3339Date(long date)
    {
        this.date = new Date(date);
    }

    public RFC3339Date(Date date)
    {
        // Cloned so later changes to the caller's Date do not affect this object. A null argument
        // throws NullPointerException.
        this.date = (Date)date.clone();
    }

    @Override
    public String toString()
    {
        return getFormattedDateStr(date);
    }

    public Date getDate()
    {
        // Returns a clone so callers cannot change the stored instant.
        return (Date)this.date.clone();
    }

    /**
     * Creates a Date from an ISO8601 date String in the format
     * yyyy-MM-dd'T'HH:mm:ss.SSS'Z', interpreted as UTC.
     * @param startDateStr the formatted date string
     * @return the parsed Date, or null for an empty string
     * @throws ParseException
     */
    public Date getFormattedDate(String startDateStr) throws ParseException
    {
        // A new SimpleDateFormat is built on each call because instances are not thread-safe. 'Z'
        // is a literal, so any zone suffix other than Z fails to parse.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date startDate = null;
        // A null argument skips this branch and makes parse throw NullPointerException, not
        // ParseException.
        if ("".equals(startDateStr))
        {
            startDate = null;
        }
        else
        {
            Calendar utcTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            format.setCalendar(utcTime);
            // The UTC calendar makes the digits read as UTC. Parsing is lenient and ignores any
            // text after the matched pattern.
            startDate = format.parse(startDateStr);
        }

        return startDate;
    }

    /**
     * Creates a formatted ISO 8601 string from a Date
     * @param startDate the date to format
     * @return formatted as ISO8601 yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     */
    public static String getFormattedDateStr(Date startDate)
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Calendar utcTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        f.setCalendar(utcTime);
        return f.format(startDate);
    }

    @Override
    public int compareTo(RFC3339Date o)
    {
        return this.getDate().compareTo(o.getDate());
    }
}
