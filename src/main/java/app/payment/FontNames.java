/*
 * Lists the font file names a String annotated with this type may hold; through @StringDef,
 * Android lint can flag a literal or constant outside the list when it is passed where the
 * annotation applies.
 */
package app.payment;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 字体文件
 * 
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef(value = { "AndroidClock.ttf","AndroidClock_Highlight.ttf",
        "AndroidClock_Solid.ttf","AndroidEmoji.ttf",
        "Clockopia.ttf","DroidNaskh-Regular.ttf","DroidNaskhUI-Regular.ttf",
        "DroidSansArmenian.ttf","DroidSansEthiopic-Regular.ttf",
        "DroidSansFallback.ttf","DroidSansGeorgian.ttf","DroidSansHebrew-Bold.ttf",
        "DroidSansHebrew-Regular.ttf","DroidSansMono.ttf","DroidSerif-Bold.ttf",
        "DroidSerif-BoldItalic.ttf","DroidSerif-Italic.ttf","DroidSerif-Regular.ttf",
        "MTLmr3m.ttf","NanumGothic.ttf","NotoColorEmoji.ttf",
        "NotoSansBengali-Bold.ttf","NotoSansBengali-Regular.ttf",
        "NotoSansBengaliUI-Bold.ttf","NotoSansBengaliUI-Regular.ttf",
        "NotoSansDevanagari-Bold.ttf","NotoSansDevanagari-Regular.ttf",
        "NotoSansDevanagariUI-Bold.ttf","NotoSansDevanagariUI-Regular.ttf",
        "NotoSansKannada-Bold.ttf","NotoSansKannada-Regular.ttf",
        "NotoSansKannadaUI-Bold.ttf","NotoSansKannadaUI-Regular.ttf",
        "NotoSansKhmer-Bold.ttf","NotoSansKhmer-Regular.ttf",
        "NotoSansKhmerUI-Bold.ttf","NotoSansKhmerUI-Regular.ttf",
        "NotoSansLao-Bold.ttf","NotoSansLao-Regular.ttf",
        "NotoSansLaoUI-Bold.ttf","NotoSansLaoUI-Regular.ttf",
        "NotoSansMalayalam-Bold.ttf","NotoSansMalayalam-Regular.ttf",
        "NotoSansMalayalamUI-Bold.ttf","NotoSansMalayalamUI-Regular.ttf",
        "NotoSansSymbols-Regular.ttf","NotoSansTamil-Bold.ttf",
        "NotoSansTamil-Regular.ttf","NotoSansTamilUI-Bold.ttf",
        "NotoSansTamilUI-Regular.ttf","NotoSansTelugu-Bold.ttf",
        "NotoSansTelugu-Regular.ttf","NotoSansTeluguUI-Bold.ttf",
        "NotoSansTeluguUI-Regular.ttf","NotoSansThai-Bold.ttf",
        "NotoSansThai-Regular.ttf","NotoSansThaiUI-Bold.ttf",
        "NotoSansThaiUI-Regular.ttf","Padauk-book.ttf",
        "Padauk-bookbold.ttf","Roboto-Bold.ttf","Roboto-BoldItalic.ttf",
        "RobotoCondensed-Bold.ttf","RobotoCondensed-BoldItalic.ttf",
        "RobotoCondensed-Italic.ttf","RobotoCondensed-Regular.ttf",
        "Roboto-Italic.ttf","Roboto-Light.ttf","Roboto-LightItalic.ttf",
        "Roboto-Regular.ttf","Roboto-Thin.ttf","Roboto-ThinItalic.ttf",
        "simsun.ttc"})
public @interface FontNames {
    // Every constant repeats one entry of the @StringDef array above, and nothing ties the two
    // together. Add, remove or rename a font in both places or the lists drift apart. Values are
    // bare file names with no directory, so whatever loads them must supply the folder. Retention
    // is source-only, so neither the constants' grouping nor the list exists at runtime, and code
    // that needs the names at runtime must reference these constants.
    String ANDROID_CLOCK = "AndroidClock.ttf";

    String ANDROID_CLOCK_HIGHLIGHT = "AndroidClock_Highlight.ttf";

    String ANDROID_CLOCK_SOLID = "AndroidClock_Solid.ttf";

    String ANDROID_EMOJI = "AndroidEmoji.ttf";

    String CLOCKOPIA = "Clockopia.ttf";

    String DROID_NASKH_REGULAR = "DroidNaskh-Regular.ttf";

    String DROID_NASKH_UI_REGULAR = "DroidNaskhUI-Regular.ttf";

    String DROID_SANS_ARMENIAN = "DroidSansArmenian.ttf";

    String DROID_SANS_ETHIOPIC_REGULAR = "DroidSansEthiopic-Regular.ttf";

    String DROID_SANS_FALLBACK = "DroidSansFallback.ttf";

    String DROID_SANS_GEORGIAN = "DroidSansGeorgian.ttf";

    String DROID_SANS_HEBREW_BOLD = "DroidSansHebrew-Bold.ttf";

    String DROID_SANS_HEBREW_REGULAR = "DroidSansHebrew-Regular.ttf";

    String DROID_SANS_MONO = "DroidSansMono.ttf";

    String DROID_SERIF_BOLD = "DroidSerif-Bold.ttf";

    String DROID_SERIF_BOLD_ITALIC = "DroidSerif-BoldItalic.ttf";

    String DROID_SERIF_ITALIC = "DroidSerif-Italic.ttf";

    String DROID_SERIF_REGULAR = "DroidSerif-Regular.ttf";

    String MTLMR3M = "MTLmr3m.ttf";

    String NANUM_GOTHIC = "NanumGothic.ttf";

    String NOTO_COLOR_EMOJI = "NotoColorEmoji.ttf";

    // From here on, each Noto Sans script family comes as a group of four, Bold and Regular
    // followed by UI Bold and UI Regular, except Symbols, which has only a Regular entry.
    String NOTO_SANS_BENGALI_BOLD = "NotoSansBengali-Bold.ttf";

    String NOTO_SANS_BENGALI_REGULAR = "NotoSansBengali-Regular.ttf";

    String NOTO_SANS_BENGALI_UI_BOLD = "NotoSansBengaliUI-Bold.ttf";

    String NOTO_SANS_BENGALI_UI_REGULAR = "NotoSansBengaliUI-Regular.ttf";

    String NOTO_SANS_DEVANAGARI_BOLD = "NotoSansDevanagari-Bold.ttf";

    String NOTO_SANS_DEVANAGARI_REGULAR = "NotoSansDevanagari-Regular.ttf";

    String NOTO_SANS_DEVANAGARI_UI_BOLD = "NotoSansDevanagariUI-Bold.ttf";

    String NOTO_SANS_DEVANAGARI_UI_REGULAR = "NotoSansDevanagariUI-Regular.ttf";

    String NOTO_SANS_KANNADA_BOLD = "NotoSansKannada-Bold.ttf";

    String NOTO_SANS_KANNADA_REGULAR = "NotoSansKannada-Regular.ttf";

    String NOTO_SANS_KANNADA_UI_BOLD = "NotoSansKannadaUI-Bold.ttf";

    String NOTO_SANS_KANNADA_UI_REGULAR = "NotoSansKannadaUI-Regular.ttf";

    String NOTO_SANS_KHMER_BOLD = "NotoSansKhmer-Bold.ttf";

    String NOTO_SANS_KHMER_REGULAR = "NotoSansKhmer-Regular.ttf";

    String NOTO_SANS_KHMER_UI_BOLD = "NotoSansKhmerUI-Bold.ttf";

    String NOTO_SANS_KHMER_UI_REGULAR = "NotoSansKhmerUI-Regular.ttf";

    String NOTO_SANS_LAO_BOLD = "NotoSansLao-Bold.ttf";

    String NOTO_SANS_LAO_REGULAR = "NotoSansLao-Regular.ttf";

    String NOTO_SANS_LAO_UI_BOLD = "NotoSansLaoUI-Bold.ttf";

    String NOTO_SANS_LAO_UI_REGULAR = "NotoSansLaoUI-Regular.ttf";

    String NOTO_SANS_MALAYALAM_BOLD = "NotoSansMalayalam-Bold.ttf";

    String NOTO_SANS_MALAYALAM_REGULAR = "NotoSansMalayalam-Regular.ttf";

    String NOTO_SANS_MALAYALAM_UI_BOLD = "NotoSansMalayalamUI-Bold.ttf";

    String NOTO_SANS_MALAYALAM_UI_REGULAR = "NotoSansMalayalamUI-Regular.ttf";

    String NOTO_SANS_SYMBOLS_REGULAR = "NotoSansSymbols-Regular.ttf";

    String NOTO_SANS_TAMIL_BOLD = "NotoSansTamil-Bold.ttf";

    String NOTO_SANS_TAMIL_REGULAR = "NotoSansTamil-Regular.ttf";

    String NOTO_SANS_TAMIL_UI_BOLD = "NotoSansTamilUI-Bold.ttf";

    String NOTO_SANS_TAMIL_UI_REGULAR = "NotoSansTamilUI-Regular.ttf";

    String NOTO_SANS_TELUGU_BOLD = "NotoSansTelugu-Bold.ttf";

    String NOTO_SANS_TELUGU_REGULAR = "NotoSansTelugu-Regular.ttf";

    String NOTO_SANS_TELUGU_UI_BOLD = "NotoSansTeluguUI-Bold.ttf";

    String NOTO_SANS_TELUGU_UI_REGULAR = "NotoSansTeluguUI-Regular.ttf";

    String NOTO_SANS_THAI_BOLD = "NotoSansThai-Bold.ttf";

    // The Thai Regular constant and both Thai UI constants drop the NOTO_SANS_ prefix that
    // NOTO_SANS_THAI_BOLD and the other families keep, so a search for NOTO_SANS_THAI finds only
    // the bold entry.
    String THAI_REGULAR = "NotoSansThai-Regular.ttf";

    String THAI_UI_BOLD = "NotoSansThaiUI-Bold.ttf";

    String THAI_UI_REGULAR = "NotoSansThaiUI-Regular.ttf";

    String PADAUK_BOOK = "Padauk-book.ttf";

    // The bold Padauk file is spelled in lower case as bookbold, and the @StringDef check compares
    // strings exactly, so keep that spelling in both places.
    String PADAUK_BOOK_BOLD = "Padauk-bookbold.ttf";

    String ROBOTO_BOLD = "Roboto-Bold.ttf";

    String ROBOTO_BOLD_ITALIC = "Roboto-BoldItalic.ttf";

    String ROBOTO_CONDENSED_BOLD = "RobotoCondensed-Bold.ttf";

    String ROBOTO_CONDENSED_BOLD_ITALIC = "RobotoCondensed-BoldItalic.ttf";

    String ROBOTO_CONDENSED_ITALIC = "RobotoCondensed-Italic.ttf";

    String ROBOTO_CONDENSED_REGULAR = "RobotoCondensed-Regular.ttf";

    String ROBOTO_ITALIC = "Roboto-Italic.ttf";

    String ROBOTO_LIGHT = "Roboto-Light.ttf";

    String ROBOTO_LIGHT_ITALIC = "Roboto-LightItalic.ttf";

    String ROBOTO_REGULAR = "Roboto-Regular.ttf";

    String ROBOTO_THIN = "Roboto-Thin.ttf";

    String ROBOTO_THIN_ITALIC = "Roboto-ThinItalic.ttf";

    // This is the only .ttc entry and is in lower case, so code that picks fonts by a .ttf suffix
    // would skip it.
    String SIMSUN = "simsun.ttc";

}
