/*
 * Resolves Android resource identifiers and styleable values by name at runtime, either through
 * Resources.getIdentifier or by reflecting over the app's generated R class. Lookup failures
 * return 0 or null instead of throwing.
 */
package com.facebook.common;

import android.content.Context;

import java.lang.reflect.Field;

public class ZmUtils{
    /**
     * Takes type before name and forwards them swapped to getResId.
     */
    @Deprecated
    public static int getResById(Context context, String type, String name) {
        return getResId(context, name, type);
    }

    public static int getResId(Context context, String name, String type) {
        // Android's getIdentifier yields 0 when no resource matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }



    // Looks up the int field "<styleableName>_<attrName>" in the app's R.styleable by reflection.
    public static int getStyleableFieldId(Context context, String styleableName, String attrName) {
        // Class.forName throws if R is not in the package named by getPackageName, which ends in
        // the outer catch and returns 0.
        String rClassName = context.getPackageName() + ".R";
        // For example, "FontFamily" and "fontWeight" become "FontFamily_fontWeight".
        String fieldName = styleableName + "_" + attrName;

        try {
            for (Class innerClass : Class.forName(rClassName).getClasses()) {
                if (innerClass.getSimpleName().equals("styleable")) {
                    for (Field field : innerClass.getFields()) {
                        try {
                            if (field.getName().equals(fieldName)) {
                                return (Integer) field.get(null);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            return 0;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A genuine index of 0, like FontFamily_fontProviderAuthority, cannot be told apart from a
        // failed lookup.
        return 0;
    }

    public static int[] getStyleableIntArray(Context context, String name) {
        try {
            // The binary name R$styleable loads the nested class directly, without scanning R's
            // inner classes.
            for (Field field : Class.forName(context.getPackageName() + ".R$styleable").getFields()) {
                try {
                    if (field.getName().equals(name)) {
                        return (int[]) field.get(null);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
}
