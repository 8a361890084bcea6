package com.cisco.thunderhead.kms;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class KmsRequestPayload {

    @Expose
    private List<String> kmsMessages;

    @Expose
    private String destination;


    public KmsRequestPayload(String destination, List<String> kmsMessages){
        this.destination = destination;
        // Copied so later changes to the caller's list don't alter the payload.
        this.kmsMessages = new ArrayList<>(kmsMessages);
    }

    public List<String> getKmsMessages() {
        return kmsMessages;
    }

    /**
     * Replaces the contents in place, so a list returned earlier by getKmsMessages shows the new
     * messages. The new messages are copied first, so passing that same list back keeps them.
     */
    public void setKmsMessages(List<String> kmsMessages) {
        List<String> messages = new ArrayList<>(kmsMessages);
        this.kmsMessages.clear();
        this.kmsMessages.addAll(messages);
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
