/*
 * Resolves localized texts at run time by reflection over per-language text classes. The
 * constructor picks the class for a two-letter code and creates one instance of it. invoke calls a
 * text method by name on that instance and, when the result is null, on a separate English
 * instance, caching the method that produced a value for later calls. getField and getString read
 * public fields the same way, trying the selected language first and English second.
 */
package com.talvovex.slark.common;

import com.talvovex.slark.common.texts.model.T_de;
import com.talvovex.slark.common.texts.model.T_en;
import com.talvovex.slark.common.texts.model.T_es;
import com.talvovex.slark.common.texts.model.T_fr;
import com.talvovex.slark.common.texts.model.T_id;
import com.talvovex.slark.common.texts.model.T_ja;
import com.talvovex.slark.common.texts.model.T_ko;
import com.talvovex.slark.common.texts.model.T_pt;
import com.talvovex.slark.common.texts.model.T_ru;
import com.talvovex.slark.common.texts.model.T_th;
import com.talvovex.slark.common.texts.model.T_tr;
import com.talvovex.slark.common.texts.model.T_vi;
import com.talvovex.slark.common.texts.model.T_zh;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Looks up texts by name in the class for the selected language, falling back to English.
 */
public class TextRedirecter {
    
    private final Class<?> targetClass;
    private final Method[] targetMethods;
    private final Object targetInstance;

    private final Class<?> englishClass = T_en.class;
    private final Method[] englishMethods = T_en.class.getMethods();
    private final Object englishInstance = new T_en();

    /**
     * Keyed by text name and argument count, with an entry added only after a non-null result.
     */
    private final HashMap<String, Method> methodCache = new HashMap<String, Method>();
    private final HashMap<String, Object> instanceCache = new HashMap<String, Object>();
    private final HashSet<String> missingNames = new HashSet<String>();
        
    /**
     * Codes are compared exactly, so "en", "EN" and "pt-BR" all select English, and a null code
     * throws NullPointerException. newInstance needs an accessible no-argument constructor, and
     * any failure is rethrown wrapped in a RuntimeException.
     */
    public TextRedirecter(String languageCode) {
        if (languageCode.equals("de")) { targetClass = T_de.class;
        } else
        if (languageCode.equals("es")) { targetClass = T_es.class;
        } else
        if (languageCode.equals("fr")) { targetClass = T_fr.class;
        } else
        if (languageCode.equals("id")) { targetClass = T_id.class;
        } else
        if (languageCode.equals("ja")) { targetClass = T_ja.class;
        } else
        if (languageCode.equals("ko")) { targetClass = T_ko.class;
        } else
        if (languageCode.equals("pt")) { targetClass = T_pt.class;
        } else
        if (languageCode.equals("ru")) { targetClass = T_ru.class;
        } else
        if (languageCode.equals("th")) { targetClass = T_th.class;
        } else
        if (languageCode.equals("tr")) { targetClass = T_tr.class;
        } else
        if (languageCode.equals("vi")) { targetClass = T_vi.class;
        } else
        if (languageCode.equals("zh")) { targetClass = T_zh.class;
        } else {
            targetClass = T_en.class;
        }
        targetMethods = targetClass.getMethods();
        try {
            targetInstance = targetClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Methods are matched by name only, so the arguments decide which overload works. A
     * mismatching invoke throws, is printed, and the scan moves on. The first non-null result is
     * cached by name and argument count, from the selected language or else from English. If no method yields a
     * non-null value, the process exits.
     */
    public final Object invoke(String name, Object... args) {
        // For example, invoke("title", 5) builds the key "title/1", and a null args array counts
        // as 0 arguments.
        String key = name + "/" + (args == null ? 0 : args.length);
        Method m = methodCache.get(key);
        if (m == null) {
            for (Method tm : targetMethods) {
                if (tm.getName().equals(name)) {
                    try {
                        // A null result is not cached. The English methods of the same name are
                        // tried next, and only if they all fail does the outer loop move on to the
                        // next overload in the selected language.
                        Object ret = tm.invoke(targetInstance, args);
                        if (ret != null) {
                            methodCache.put(key, tm);
                            instanceCache.put(key, targetInstance);
                            return ret;
                        } else {
                            for (Method em : englishMethods) {
                                if (em.getName().equals(name)) {
                                    try {
                                        ret = em.invoke(englishInstance, args);
                                        if (ret != null) {
                                            methodCache.put(key, em);
                                            instanceCache.put(key, englishInstance);
                                            return ret;
                                        } else {
                                            // Once a name is recorded here, later cached calls for
                                            // that name, with any argument count, skip the cached
                                            // method and fall through to the exit below.
                                            missingNames.add(name);
                                        }
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (!missingNames.contains(name)) {
            try {
                // Uses the instance stored with the method, because an English method must run on
                // englishInstance rather than targetInstance. A null result here is returned as
                // is.
                return m.invoke(instanceCache.get(key), args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also reached when a cached call throws or its name is in missingNames. This printed line
        // is the only trace left before exit(0) ends the process with status 0.
        System.out.println("studio Tredirecter.c ============================== ");
        System.exit(0);
        return null;
    }
    
    /**
     * Only public fields are found. A field missing from the selected language prints its stack
     * trace before English is tried, and a failure in English is rethrown as a RuntimeException
     * instead of ending the process.
     */
    public Object getField(String name) {
        try {
            Field f = targetClass.getField(name);
            return f.get(targetInstance);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Field f = englishClass.getField(name);
                return f.get(englishInstance);
            } catch (Exception e2) {
                throw new RuntimeException(e2);
            }
        }
    }
    
    /**
     * Throws ClassCastException when the field holds a value that is not a String, and returns
     * null when the field value is null.
     */
    public String getString(String name) {
        return (String) getField(name);
    }
}
