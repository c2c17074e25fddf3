/*
 * Chooses a contact's list section: the first letter, upper-cased in the Chinese locale, of the
 * pinyin for the first character of its full name, or "#" when that name is null or empty.
 */
package com.bellatro.tcrm.contacts.scenes;

import com.bellatro.tcrm.utils.PinyinUtil;
import com.bellatro.tcrm.widget.Sectionizer;

import java.util.Locale;

/**
 * 姓氏区段生成器(中文按拼音)
 */
public class SectionizerImp implements Sectionizer<Contacts> {

    private static final String TAG = SectionizerImp.class.getSimpleName();

    @Override
    public String getSectionTitleForItem(Contacts instance) {

        String sectionTitle = "#";
        String name = instance.getFullName();
        if (name != null && name.length() > 0) {
            sectionTitle = PinyinUtil.getPinyin(name.charAt(0)).toUpperCase(Locale.CHINESE).substring(0, 1);
        }
        return sectionTitle;
    }
}
