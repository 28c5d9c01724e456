// Stand-in for jPCT-AE's World (3D engine, not rebuilt here): keeps its objects and camera;
// rendering does nothing.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {
    private final List<Object3D> _objects = new ArrayList<>();
    private Camera _camera = new Camera();

    public void addObject(Object3D obj) {
        _objects.add(obj);
    }

    public void removeObject(Object3D obj) {
        _objects.remove(obj);
    }

    public void removeAll() {
        _objects.clear();
    }

    public Camera getCamera() {
        return _camera;
    }

    public void setCameraTo(Camera camera) {
        _camera = camera;
    }

    public void setAmbientLight(int r, int g, int b) {
    }

    public void renderScene(FrameBuffer buffer) {
    }

    public void draw(FrameBuffer buffer) {
    }
}
