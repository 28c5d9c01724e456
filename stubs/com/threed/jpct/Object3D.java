// Stand-in for jPCT-AE's Object3D (3D engine, not rebuilt here): keeps the translation, rotation,
// visibility and shader that the game sets and reads back; mesh, texture and render settings are
// accepted and dropped. Needs no GL context.
package com.threed.jpct;

public class Object3D {
    public static final int LIGHTING_NO_LIGHTS = 1;

    private final SimpleVector _translation = new SimpleVector();
    private final Matrix _rotation = new Matrix();
    private final Mesh _mesh = new Mesh();
    private boolean _visible = true;
    private GLSLShader _shader;

    public Object3D(float[] vertices, float[] uvs, int[] indices, int textureId) {
    }

    public Object3D(int maxTriangles) {
    }

    public static Object3D createDummyObj() {
        return new Object3D(0);
    }

    public Object3D cloneObject() {
        Object3D clone = new Object3D(0);
        clone._translation.set(_translation);
        clone._rotation.setTo(_rotation);
        clone._visible = _visible;
        clone._shader = _shader;
        return clone;
    }

    public void translate(float x, float y, float z) {
        _translation.set(_translation.x + x, _translation.y + y, _translation.z + z);
    }

    public void translate(SimpleVector v) {
        translate(v.x, v.y, v.z);
    }

    public void clearTranslation() {
        _translation.set(0, 0, 0);
    }

    public SimpleVector getTranslation() {
        return new SimpleVector(_translation.x, _translation.y, _translation.z);
    }

    public void clearRotation() {
        _rotation.setIdentity();
    }

    public void rotateX(float angle) {
        _rotation.rotateAxis(1, 0, 0, angle);
    }

    public void rotateY(float angle) {
        _rotation.rotateAxis(0, 1, 0, angle);
    }

    public void rotateAxis(SimpleVector axis, float angle) {
        _rotation.rotateAxis(axis.x, axis.y, axis.z, angle);
    }

    public Matrix getRotationMatrix() {
        return _rotation;
    }

    public void setRotationMatrix(Matrix matrix) {
        _rotation.setTo(matrix);
    }

    public void setVisibility(boolean visible) {
        _visible = visible;
    }

    public boolean getVisibility() {
        return _visible;
    }

    public void setShader(GLSLShader shader) {
        _shader = shader;
    }

    public GLSLShader getShader() {
        return _shader;
    }

    public Mesh getMesh() {
        return _mesh;
    }

    public void build() {
    }

    public void addChild(Object3D child) {
    }

    public void rotateMesh() {
    }

    public void setRotationPivot(SimpleVector pivot) {
    }

    public void setScale(float scale) {
    }

    public void setTransparency(int transparency) {
    }

    public void setTransparencyMode(int mode) {
    }

    public void setTexture(String name) {
    }

    public void setCulling(boolean culling) {
    }

    public void setLighting(int mode) {
    }

    public void setBillboarding(boolean billboarding) {
    }

    public void disableVertexSharing() {
    }

    public void clearObject() {
    }
}
