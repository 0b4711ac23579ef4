// Stand-in for Minecraft's DefaultVertexFormat: the format tags the mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat("BLOCK");
    public static final VertexFormat POSITION_TEX = new VertexFormat("POSITION_TEX");
}
