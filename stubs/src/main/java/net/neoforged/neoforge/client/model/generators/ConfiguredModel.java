// Stand-in for NeoForge's ConfiguredModel: a model as a block state uses it (rotation, uv lock, weight), and its builder.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class ConfiguredModel {
    public final ModelFile model;
    public final int rotationX;
    public final int rotationY;
    public final boolean uvLock;
    public final int weight;

    public ConfiguredModel(ModelFile model, int rotationX, int rotationY, boolean uvLock, int weight) {
        // Here any multiple of 90 passes and is wrapped into 0 to 270 (450 becomes 90, -90 becomes
        // 270); NeoForge accepts only 0, 90, 180 and 270, and also rejects a null model and a
        // weight below 1, which this stub lets through.
        if (rotationX % 90 != 0 || rotationY % 90 != 0) {
            throw new IllegalArgumentException("Rotations must be multiples of 90: " + rotationX + ", " + rotationY);
        }
        this.model = model;
        this.rotationX = Math.floorMod(rotationX, 360);
        this.rotationY = Math.floorMod(rotationY, 360);
        this.uvLock = uvLock;
        this.weight = weight;
    }

    public ConfiguredModel(ModelFile model) {
        this(model, 0, 0, false, 1);
    }

    /** The four turns of the model about the vertical axis. */
    public static ConfiguredModel[] allYRotations(ModelFile model, int x, boolean uvlock) {
        return new ConfiguredModel[] {
                new ConfiguredModel(model, x, 0, uvlock, 1), new ConfiguredModel(model, x, 90, uvlock, 1),
                new ConfiguredModel(model, x, 180, uvlock, 1), new ConfiguredModel(model, x, 270, uvlock, 1)};
    }

    public static Builder<?> builder() {
        return new Builder<>(null);
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("model", model.getLocation().toString());
        if (rotationX != 0) json.addProperty("x", rotationX);
        if (rotationY != 0) json.addProperty("y", rotationY);
        if (uvLock) json.addProperty("uvlock", true);
        if (weight != 1) json.addProperty("weight", weight);
        return json;
    }

    /** One model as an object, several as an array. */
    static JsonElement toJson(ConfiguredModel[] models) {
        if (models.length == 1) return models[0].toJson();
        JsonArray a = new JsonArray();
        for (ConfiguredModel m : models) a.add(m.toJson());
        return a;
    }

    /** Builds one or more models; {@link #addModel()} hands them to whatever asked for them. */
    public static class Builder<T> {
        private final Function<ConfiguredModel[], T> callback;
        /**
         * Without NeoForge's nextModel() and weight(), nothing fills this list, so build() always
         * gives one model of weight 1.
         */
        private final List<ConfiguredModel> done = new ArrayList<>();
        private ModelFile model;
        private int rotationX;
        private int rotationY;
        private boolean uvLock;
        private int weight = 1;

        Builder(Function<ConfiguredModel[], T> callback) {
            this.callback = callback;
        }

        public Builder<T> modelFile(ModelFile model) {
            this.model = model;
            return this;
        }

        public Builder<T> rotationX(int degrees) {
            this.rotationX = degrees;
            return this;
        }

        public Builder<T> rotationY(int degrees) {
            this.rotationY = degrees;
            return this;
        }

        public Builder<T> uvLock(boolean uvLock) {
            this.uvLock = uvLock;
            return this;
        }

        private ConfiguredModel current() {
            if (model == null) throw new IllegalStateException("No model set");
            return new ConfiguredModel(model, rotationX, rotationY, uvLock, weight);
        }

        public ConfiguredModel[] build() {
            List<ConfiguredModel> all = new ArrayList<>(done);
            all.add(current());
            return all.toArray(ConfiguredModel[]::new);
        }

        public T addModel() {
            if (callback == null) throw new IllegalStateException("This builder has nothing to add its model to");
            return callback.apply(build());
        }
    }
}
