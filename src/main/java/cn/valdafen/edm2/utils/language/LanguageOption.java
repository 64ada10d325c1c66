/*
 * Describes one selectable UI language as a locale code paired with its display text, plus an
 * optional version string. Codes and display names are kept as two parallel constant sets.
 * LanguageUtil switches on the display names, while NewOptionByCode maps a code to its display
 * name.
 */
package cn.valdafen.edm2.utils.language;

public class LanguageOption {
    /**
     * Locale codes; these are the values LanguageUtil keeps in its Language field.
     */
    public static final String LANGUAGE_CH = "zh_CN";
    public static final String LANGUAGE_EN = "en_US";
    public static final String LANGUAGE_TW = "zh_TW";
    public static final String LANGUAGE_TH = "th";
    public static final String LANGUAGE_VI = "vi";
    public static final String LANGUAGE_ID = "id";


    /**
     * Display names shown to the user. LanguageUtil.setAppLanguage matches on these rather than on
     * codes, so changing one changes what is persisted and matched.
     */
    public static final String ZH_CN = "中文（简体）";
    public static final String EN_US = "English";
    public static final String ZH_TW = "中文（繁體）";
    public static final String TH = "ภาษาไทย";
    public static final String VI = "Vietnamese";
    public static final String BA_ID = "Bahasa Indonesia";

    public static  LanguageOption NewOptionByCode(String code)
    {
        // Returns null for a null, empty or unrecognised code, so callers must check. The version
        // field is never set here.
        if(code == null || code.isEmpty()) {
            return null;
        }

        LanguageOption option = new LanguageOption();
        switch (code){
            case LANGUAGE_CH:
                option.setCode(code);
                option.setText(ZH_CN);
                break;
            case LANGUAGE_EN:
                option.setCode(code);
                option.setText(EN_US);
                break;

            case LANGUAGE_TW:
                option.setCode(code);
                option.setText(ZH_TW);
                break;

            case LANGUAGE_TH:
                option.setCode(code);
                option.setText(TH);
                break;

            case LANGUAGE_VI:
                option.setCode(code);
                option.setText(VI);
                break;

            case LANGUAGE_ID:
                option.setCode(code);
                option.setText(BA_ID);
                break;
            default:
                return null;
        }
        return option;
    }

    private String text;
    private String code;

    private String version;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
