/*
 * Stand-in for the PDF viewer view (not served; a renderer). fromAsset(name).load() opens the asset
 * and keeps its bytes; nothing is rendered.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {
    private String assetName;
    private byte[] document;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /** The asset last loaded, and its bytes (null when it could not be opened). */
    public String getAssetName() {
        return assetName;
    }

    public byte[] getDocument() {
        return document;
    }

    public class Configurator {
        private final String name;

        Configurator(String name) {
            this.name = name;
        }

        public void load() {
            assetName = name;
            try (InputStream input = getContext().getAssets().open(name)) {
                byte[] bytes = new byte[input.available()];
                int read = input.read(bytes);
                document = read == bytes.length ? bytes : null;
            } catch (IOException e) {
                document = null;
            }
        }
    }
}
