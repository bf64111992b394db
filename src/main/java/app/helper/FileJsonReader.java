/*
 * Turns package config files into beans and texts into resolved strings. readJson locates
 * config.json, caches its text under the path plus its modification time, and parses it with
 * JsonUtils. buildVariableMap then merges a package's variables with its locale tables, and
 * resolveText substitutes that map into {name} tokens.
 */
package app.helper;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.livedata.MelodyException;
import app.model.card.EarDeviceInfo;
import util.JsonUtils;

/**
 * Reads the config JSON of an unpacked resource package (control, guide, hearing, discovery,
 * zen sets) into its bean and resolves the {name} tokens of the package's texts.
 */
public final class FileJsonReader {
    /** Name of the config file at the root of an unpacked resource package. */
    public static final String CONFIG_FILE_NAME = "config.json";
    /** JSON text of the config files read, keyed by path and modification time. */
    public static final Map<String, String> cache = new ConcurrentHashMap<>();
    /**
     * Token names may contain letters, digits, underscore, dot and hyphen; a token such as "{a b}"
     * does not match and stays in the text.
     */
    private static final Pattern TOKEN = Pattern.compile("\\{([A-Za-z0-9_.\\-]+)\\}");

    private FileJsonReader() {
    }

    /**
     * Parses the config of a package: file is the unpacked directory (its config.json is read) or
     * the config file itself. An EarDeviceInfo without rootPath gets the package directory.
     * Throws MelodyException when the file is missing, unreadable or not a cls.
     */
    public static <T> T readJson(File file, Class<T> cls) {
        if (file == null) {
            throw MelodyException.create("readJson: no file for " + cls.getSimpleName());
        }
        File config = file.isDirectory() ? new File(file, CONFIG_FILE_NAME) : file;
        if (!config.isFile()) {
            throw MelodyException.create("readJson: not found " + config);
        }
        // The key changes whenever the file is rewritten, so an edited config is read again;
        // entries for older keys are kept in the map.
        String key = config.getAbsolutePath() + '@' + config.lastModified();
        String json = cache.get(key);
        if (json == null) {
            try {
                json = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // Read failures are wrapped with DEFAULT_CODE, so callers handle only
                // MelodyException.
                throw new MelodyException(MelodyException.DEFAULT_CODE, "readJson: cannot read " + config, e);
            }
            cache.put(key, json);
        }
        T result = JsonUtils.fromJson(json, cls);
        // A null parse result is turned into an exception here, so callers never receive null.
        if (result == null) {
            throw MelodyException.create("readJson: invalid " + cls.getSimpleName() + " in " + config);
        }
        if (result instanceof EarDeviceInfo && TextUtils.isEmpty(((EarDeviceInfo) result).getRootPath())) {
            ((EarDeviceInfo) result).setRootPath(config.getParentFile().getAbsolutePath());
        }
        return result;
    }

    /**
     * The token values of a package for the current language: its variables, overlaid by the
     * i18n table of "default", then of the language, then of language-country. Never null.
     */
    public static Map<String, String> buildVariableMap(EarDeviceInfo info) {
        Map<String, String> map = new HashMap<>();
        if (info == null) {
            return map;
        }
        if (info.getVariables() != null) {
            map.putAll(info.getVariables());
        }
        Map<String, Map<String, String>> i18n = info.getI18n();
        if (i18n != null) {
            Locale locale = Locale.getDefault();
            // Later tables override earlier ones. For example, with variables {title: A}, default
            // {title: B} and zh {title: C}, a zh-CN device gets C unless zh-CN defines title.
            for (String tag : new String[]{"default", locale.getLanguage(), locale.getLanguage() + '-' + locale.getCountry()}) {
                Map<String, String> table = i18n.get(tag);
                if (table == null) {
                    // Also tries underscore keys such as zh_CN; for "default" and plain language
                    // tags the replace changes nothing, so the lookup simply repeats.
                    table = i18n.get(tag.replace('-', '_'));
                }
                if (table != null) {
                    map.putAll(table);
                }
            }
        }
        return map;
    }

    /** Replaces each {name} token of text that the map knows; other text stays as it is. */
    public static String resolveText(String text, Map<String, String> variables) {
        // Null, empty text and an empty map all return the text unchanged.
        if (TextUtils.isEmpty(text) || variables == null || variables.isEmpty()) {
            return text;
        }
        Matcher matcher = TOKEN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String value = variables.get(matcher.group(1));
            // Unknown tokens are kept as written. quoteReplacement makes $ and \ in values
            // literal. For example, "Hi {name} {x}" with name=Ann gives "Hi Ann {x}".
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
