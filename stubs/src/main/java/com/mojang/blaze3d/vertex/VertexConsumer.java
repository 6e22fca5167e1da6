// Stand-in for blaze3d's VertexConsumer: receives vertices for drawing; nothing is drawn here.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        org.joml.Vector3f v = pose.pose().transformPosition(x, y, z, new org.joml.Vector3f());
        return addVertex(v.x, v.y, v.z);
    }

    /**
     * The normal is passed on unnormalised here. Blaze3d normalises it unless the pose's normals
     * are trusted.
     */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        org.joml.Vector3f v = pose.normal().transform(x, y, z, new org.joml.Vector3f());
        return setNormal(v.x, v.y, v.z);
    }
}
