#version 150

// Ring of the servo dial: Sampler1 (enabled bar) inside the swept arc, Sampler0 (bar) elsewhere.
uniform sampler2D Sampler0;
uniform sampler2D Sampler1;

uniform float StartAngle;
uniform float EndAngle;
uniform float Direction;
uniform float RingOuter;
uniform float RingInner;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec2 d = texCoord0 - vec2(0.5);
    float r = length(d);
    if (r > RingOuter || r < RingInner) discard;
    // Degrees clockwise from straight up (UV y grows downward), as the widget measures them.
    float angle = mod(degrees(atan(d.x, -d.y)) + 360.0, 360.0);
    float along = mod(Direction * (angle - StartAngle) + 360.0, 360.0);
    float arc = mod(Direction * (EndAngle - StartAngle) + 360.0, 360.0);
    vec2 uv = vec2((r - RingInner) / (RingOuter - RingInner), angle / 360.0);
    fragColor = along <= arc ? texture(Sampler1, uv) : texture(Sampler0, uv);
}
