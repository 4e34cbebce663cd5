/*
 * Lazily built singleton that loads the host list once from assets into a set, then checks URLs by
 * walking each URL's host up through its parent domains. Loading runs in the private constructor
 * on the first getInstance call, on whatever thread makes it. A missing or unreadable asset only
 * logs an error and leaves the set empty, and then every check returns false.
 */
package com.cn.gardelin.data;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.util.LogUtils;

/**
 * Blocks requests to listed ad hosts. The list is the asset "adblock.txt" (one host a line, '#'
 * starts a comment); a host blocks itself and all its subdomains. Without the asset nothing is
 * blocked.
 */
public class AdBlockManager {
    static final String ASSET_NAME = "adblock.txt";
    private static AdBlockManager instance;
    /**
     * Entries are stored trimmed and lower-cased with Locale.ROOT, matching the lower-casing in
     * isBlocked, so case never affects a match.
     */
    private final Set<String> blockedHosts = new HashSet<>();

    private AdBlockManager(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(ASSET_NAME), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comment = line.indexOf('#');
                // Everything after the first '#' is dropped, so "  Ads.Example.com # tracker"
                // becomes "ads.example.com". Blank and comment-only lines end up empty and are
                // skipped.
                String host = (comment >= 0 ? line.substring(0, comment) : line).trim().toLowerCase(Locale.ROOT);
                if (!host.isEmpty()) {
                    blockedHosts.add(host);
                }
            }
        } catch (IOException e) {
            LogUtils.logErrorWithTag("AdBlockManager", "no ad host list: " + e.getMessage());
        }
    }

    public static synchronized AdBlockManager getInstance(@NonNull Context context) {
        if (instance == null) {
            // Later calls ignore their context argument and return the list loaded the first time.
            instance = new AdBlockManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isBlocked(String url) {
        if (url == null || blockedHosts.isEmpty()) {
            return false;
        }
        String host;
        try {
            // URLs that fail to parse, and those without a host such as relative ones or
            // about:blank, count as not blocked.
            host = new URI(url).getHost();
        } catch (Exception e) {
            return false;
        }
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        // a.b.example.com is checked as itself, b.example.com, example.com and com
        while (true) {
            if (blockedHosts.contains(host)) {
                return true;
            }
            int dot = host.indexOf('.');
            if (dot < 0) {
                return false;
            }
            host = host.substring(dot + 1);
        }
    }
}
