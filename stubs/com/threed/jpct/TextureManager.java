// Stand-in for jPCT-AE's TextureManager (3D engine, not rebuilt here): one per process, a real
// name -> texture map. A name gets its int id when first added and keeps it; a name not
// registered at the moment has none (-1).
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {
    private static final TextureManager INSTANCE = new TextureManager();

    private final Map<String, Texture> _textures = new HashMap<>();
    private final Map<String, Integer> _ids = new HashMap<>();

    private TextureManager() {
    }

    public static TextureManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean containsTexture(String name) {
        return _textures.containsKey(name);
    }

    public synchronized void addTexture(String name, Texture texture) {
        _textures.put(name, texture);
        _ids.putIfAbsent(name, _ids.size());
    }

    public synchronized void replaceTexture(String name, Texture texture) {
        addTexture(name, texture);
    }

    public synchronized void removeTexture(String name) {
        _textures.remove(name);
    }

    public synchronized Texture getTexture(String name) {
        return _textures.get(name);
    }

    public synchronized int getTextureID(String name) {
        return _textures.containsKey(name) ? _ids.get(name) : -1;
    }
}
