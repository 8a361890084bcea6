package com.cisco.thunderhead.datatypes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageType {

  /** Arabic */
  public static final String AR = "ar";
  /** Danish */
  public static final String DA = "da";
  /** German */
  public static final String DE = "de";
  /** UK English */
  public static final String EN_GB = "en_GB";
  /** US English */
  public static final String EN_US = "en_US";
  /** Spanish (Spain) */
  public static final String ES_ES = "es_ES";
  /** Spanish (Mexico) */
  public static final String ES_MX = "es_MX";
  /** French */
  public static final String FR = "fr";
  /** Indonesian */
  public static final String IN = "in";
  /** Italian */
  public static final String IT = "it";
  /** Japanese */
  public static final String JA = "ja";
  /** Korean */
  public static final String KO = "ko";
  /** Dutch */
  public static final String NL = "nl";
  /** Norwegian */
  public static final String NO = "no";
  /** Polish */
  public static final String PL = "pl";
  /** Brazilian Portuguese */
  public static final String PT_BR = "pt_BR";
  /** Russian */
  public static final String RU = "ru";
  /** Swedish */
  public static final String SV = "sv";
  /** Turkish */
  public static final String TR = "tr";
  /** Mandarin Chinese, simplified */
  public static final String ZH_CN = "zh_CN";
  /** Chinese, traditional */
  public static final String ZH_TW = "zh_TW";

  private LanguageType() {
  };

  /**
   * List of valid language types.
   */
  private static final List<String> VALID_LANGUAGE_TYPES = Arrays.asList(
      AR,
      DA,
      DE,
      EN_GB,
      EN_US,
      ES_ES,
      ES_MX,
      FR,
      IN,
      IT,
      JA,
      KO,
      NL,
      NO,
      PL,
      PT_BR,
      RU,
      SV,
      TR,
      ZH_CN,
      ZH_TW
      );

  /**
   * Map of alias names to language values
   */
  private static final Map<String,String> aliasLangMap = new HashMap<String,String>();

  static {
    // Keys must be upper case, because resolveLanguage upper-cases its input before the lookup.
    // CHINESE maps to simplified and PORTUGUESE maps to Brazilian.
    aliasLangMap.put("ARABIC", AR);
    aliasLangMap.put("CHINESE", ZH_CN);
    aliasLangMap.put("CHINESE_SIMPLIFIED", ZH_CN);
    aliasLangMap.put("CHINESE_TRADITIONAL", ZH_TW);
    aliasLangMap.put("DANISH", DA);
    aliasLangMap.put("DUTCH", NL);
    aliasLangMap.put("EN", EN_US);
    aliasLangMap.put("ENGLISH", EN_US);
    aliasLangMap.put("ENGLISH_US", EN_US);
    aliasLangMap.put("ENGLISH_UK", EN_GB);
    aliasLangMap.put("ENGLISH_GREAT_BRITAIN", EN_GB);
    aliasLangMap.put("FRENCH", FR);
    aliasLangMap.put("GERMAN", DE);
    aliasLangMap.put("INDONESIAN", IN);
    aliasLangMap.put("ITALIAN", IT);
    aliasLangMap.put("JAPANESE", JA);
    aliasLangMap.put("KOREAN", KO);
    aliasLangMap.put("NORWEGIAN", NO);
    aliasLangMap.put("POLISH", PL);
    aliasLangMap.put("PORTUGUESE", PT_BR);
    aliasLangMap.put("PORTUGUESE_BRAZIL", PT_BR);
    aliasLangMap.put("RUSSIAN", RU);
    aliasLangMap.put("ES", ES_ES);
    aliasLangMap.put("SPANISH", ES_ES);
    aliasLangMap.put("SPANISH_SPAIN", ES_ES);
    aliasLangMap.put("SPANISH_LATIN_AMERICA", ES_MX);
    aliasLangMap.put("SWEDISH", SV);
    aliasLangMap.put("TURKISH", TR);
  }

  /**
   * Return the alias map for language.
   * 
   * @return the language alias map
   */
  static Map<String, String> getAliasMap() {
    // Returns the shared map itself, so changes made through it affect resolveLanguage.
    return aliasLangMap;
  }

  // --- Public API
  /**
   * Return the language value given an input key.
   * 
   * @param languageKey The alias key for a language
   * @return Language value for the specified key
   */
  public static String resolveLanguage(final String languageKey) {
    // A null key throws NullPointerException. Matching is case-insensitive, so "english" becomes
    // "ENGLISH" and maps to "en_US". A key with no alias returns null, and that includes valid
    // codes such as "en_US" or "fr".
    String upperLangKey = languageKey.toUpperCase();
    return aliasLangMap.get(upperLangKey);
  }

  public static List<String> getValidLanguageTypes() {
    // Arrays.asList gives a fixed-size list, so add or remove throws
    // UnsupportedOperationException.
    return VALID_LANGUAGE_TYPES;
  }

}
