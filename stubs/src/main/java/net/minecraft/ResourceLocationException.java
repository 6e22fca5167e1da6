// Stand-in for Minecraft's ResourceLocationException: thrown when a text is not a valid resource location.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
