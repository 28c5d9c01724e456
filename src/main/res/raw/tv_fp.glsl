// Fragment shader: samples the object's texture and darkens it by the face brightness.
precision mediump float;

uniform sampler2D textureUnit0;
uniform float alpha;

varying vec2 texCoord;
varying float brightness;

void main() {
    vec4 col = texture2D(textureUnit0, texCoord);
    gl_FragColor = vec4(col.rgb * brightness, col.a * alpha);
}
