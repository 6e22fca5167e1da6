// Stand-in for NeoForge's RenderFrameEvent: posted on the game bus before and after each rendered frame by the launcher's loop.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    protected RenderFrameEvent() {
    }

    /** Before the frame is drawn. */
    public static class Pre extends RenderFrameEvent {
        public Pre() {
        }
    }

    /** After the frame was drawn. */
    public static class Post extends RenderFrameEvent {
        public Post() {
        }
    }
}
