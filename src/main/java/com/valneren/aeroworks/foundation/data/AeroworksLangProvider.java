/*
 * Generates the en_us language file for the aeroworks namespace from two inputs: key/value pairs
 * read from a bundled JSON resource, then the strings exposed by the Ponder index after the mod's
 * Ponder plugin is registered.
 */
package com.valneren.aeroworks.foundation.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valneren.aeroworks.foundation.ponder.AeroworksPonderPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.LanguageProvider;

public class AeroworksLangProvider extends LanguageProvider {

    private static final String DEFAULT_LANG = "/assets/aeroworks/lang/default/lang.json";

    public AeroworksLangProvider(PackOutput output) {
        super(output, "aeroworks", "en_us");
    }

    @Override
    protected void addTranslations() {
        addDefaultLang();
        addPonderLang();
    }

    private void addDefaultLang() {
        // The path is absolute on the classpath, and a missing resource stops generation instead
        // of producing a file without these entries.
        try (InputStream in = AeroworksLangProvider.class.getResourceAsStream(DEFAULT_LANG)) {
            if (in == null)
                throw new IllegalStateException("Missing default lang resource: " + DEFAULT_LANG);

            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();

            // Each top-level entry becomes one translation, with its value read as a string.
            for (Map.Entry<String, JsonElement> entry : json.entrySet())
                add(entry.getKey(), entry.getValue().getAsString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void addPonderLang() {
        // The plugin is registered before provideLang runs, so its entries are present when the
        // aeroworks lang is collected.
        PonderIndex.addPlugin(new AeroworksPonderPlugin());
        PonderIndex.getLangAccess().provideLang("aeroworks", this::add);
    }
}
