/*
 * Keeps the app's current language code in a static field and applies a language to Android
 * resources. setAppLanguage(Activity, …) takes a display name, persists it, and maps it to a code
 * and a Locale. changeAppLanguage then updates the resource configuration and can restart the task
 * at LoginActivity so that screens are rebuilt in the new language. The remaining methods read or
 * set the code directly and answer questions about it without touching resources.
 */
package cn.valdafen.edm2.utils.language;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import cn.valdafen.edm2.Activity.LoginActivity;
import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.utils.SharedPreUtil;

import java.util.Locale;

/*
语言工具类
 */
public class LanguageUtil {

    /**
     * Process-wide state that defaults to simplified Chinese; it is not persisted by itself, so it
     * returns to this default whenever the process starts.
     */
    public static String Language = LanguageOption.LANGUAGE_CH;
    /**
     * An unrecognised display name falls back to simplified Chinese, but that name is still
     * persisted first. A null lan_desc throws at the switch.
     */
    public static void setAppLanguage(Activity ctx, String lan_desc, boolean needDestory) {
        SharedPreUtil.setLanguage(ctx,lan_desc);
        switch (lan_desc) {
            case LanguageOption.ZH_CN:
                Language = LanguageOption.LANGUAGE_CH;
                changeAppLanguage(ctx, Locale.SIMPLIFIED_CHINESE, needDestory);
                break;
            case LanguageOption.EN_US:
                Language = LanguageOption.LANGUAGE_EN;
                changeAppLanguage(ctx, Locale.US, needDestory);
                break;
            case LanguageOption.ZH_TW:
                Language = LanguageOption.LANGUAGE_TW;
                changeAppLanguage(ctx, Locale.TRADITIONAL_CHINESE, needDestory);
                break;
            case LanguageOption.TH:
                Language = LanguageOption.LANGUAGE_TH;
                changeAppLanguage(ctx, new Locale("th"), needDestory);
                break;
            case LanguageOption.VI:
                Language = LanguageOption.LANGUAGE_VI;
                changeAppLanguage(ctx, new Locale("vi"), needDestory);
                break;
            case LanguageOption.BA_ID:
                Language = LanguageOption.LANGUAGE_ID;
                changeAppLanguage(ctx, new Locale("id"), needDestory);
                break;
            default:
                Language = LanguageOption.LANGUAGE_CH;
                changeAppLanguage(ctx, Locale.SIMPLIFIED_CHINESE, needDestory);
                break;
        }

    }

    public static void changeAppLanguage(Activity ctx, Locale locale, boolean needDestory) {

        Resources resources;
        // From Android O the Activity's own resources are updated; earlier versions update the
        // application's resources instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            resources = ctx.getResources();
        }else{
            resources =  MyApplication.getApplication().getResources();
        }
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // updateConfiguration changes the resources in place, but activities already on screen
        // keep their inflated text until they are recreated, which the restart below provides.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        Activity activity = ctx;
        if (needDestory) {
            Intent intent = new Intent(activity, LoginActivity.class);

            //如果要清空整个Activity堆栈，则需要调用 Intent.FLAG_ACTIVITY_CLEAR_TOP,FLAG_ACTIVITY_CLEAR_TASK
            //这里因为是清空，所以FLAG_ACTIVITY_NEW_TASK是必须的，它与清空是一个原子性的操作。
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // LoginActivity starts as the only activity in a fresh task, and finish ends the
            // calling activity explicitly.
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Sets the code directly, with no validation, persistence or resource change, so getAppLanDesc
     * returns an empty string for any unrecognised code.
     */
    public static void setAppLanguage(String lan_code)
    {
        Language = lan_code;
    }

    public static String getAppLanguage()
    {
        return Language;
    }

    public static String getAppLanDesc()
    {
        // The comparison ignores case, so "en_us" still yields English.
        if(Language.compareToIgnoreCase(LanguageOption.LANGUAGE_CH) == 0)
        {
            return LanguageOption.ZH_CN;
        }
        else if(Language.compareToIgnoreCase(LanguageOption.LANGUAGE_EN) == 0)
        {
            return LanguageOption.EN_US;
        }
        else if(Language.compareToIgnoreCase(LanguageOption.LANGUAGE_TW) == 0)
        {
            return LanguageOption.ZH_TW;
        }
        else if(Language.compareToIgnoreCase(LanguageOption.LANGUAGE_TH) == 0)
        {
            return LanguageOption.TH;
        }
        else if(Language.compareToIgnoreCase(LanguageOption.LANGUAGE_VI) == 0)
        {
            return LanguageOption.VI;
        }
        else if(Language.compareToIgnoreCase(LanguageOption.LANGUAGE_ID) == 0)
        {
            return LanguageOption.BA_ID;
        }

        return "";
    }

    /*
    @param : languages 是一个以英文（，）分割符的语言列表 ，如果包含当前语言则返回true，否则false
     */
    public static boolean IsContain(String languages)
    {
        // These comparisons are exact and case-sensitive. While the language is simplified
        // Chinese, every list matches, even null. Otherwise, with Language "th", the list
        // "en_US,th" gives true, but "en_US, th" gives false because items are not trimmed.
        if(Language.compareTo(LanguageOption.LANGUAGE_CH) == 0)
        {
            //中文简体包含所有语言
            return true;
        }

        if(languages == null)
        {
            return false;
        }

        String[] items = languages.split(",");
        for (String item:items) {
            if(item.compareTo(Language) == 0)
            {
                return true;
            }
        }

        return false;
    }

}
