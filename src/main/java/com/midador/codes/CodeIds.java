/*
 * Fixed integer identifiers for the country and language code lists, grouped here as compile-time
 * constants.
 */
package com.midador.codes;

public final class CodeIds {
    public static final int country_codes = 2131099648;
    public static final int country_codes_5 = 2131099649;
    public static final int country_codes_top = 2131099650;
    public static final int language_codes = 2131099653;
    public static final int language_codes_top = 2131099654;
}
