// Stand-in for DataFixerUpper's JsonOps: DynamicOps over gson's JsonElement tree, reading and writing real JSON values.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    /**
     * Only the plain form exists here; DFU's JsonOps takes a compressed flag and has a COMPRESSED
     * instance that also accepts non-string map keys and numbers written as strings.
     */
    protected JsonOps() {
    }

    @Override
    public JsonElement empty() { return JsonNull.INSTANCE; }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        if (input == null || input.isJsonNull()) return outOps.empty();
        if (input.isJsonObject()) return convertMap(outOps, input);
        if (input.isJsonArray()) return convertList(outOps, input);
        JsonPrimitive p = input.getAsJsonPrimitive();
        if (p.isString()) return outOps.createString(p.getAsString());
        if (p.isBoolean()) return outOps.createBoolean(p.getAsBoolean());
        // DFU's JsonOps narrows every number by its value alone, so an Integer 300 becomes a short
        // and the text 5.0 a byte. This stub keeps the Java type of boxed numbers. It sends text
        // with a point or an exponent, such as 5.0, to float or double.
        Number n = p.getAsNumber();
        // A value made in Java keeps its number type; parsed text gets the narrowest type that holds it.
        if (n instanceof Byte b) return outOps.createByte(b);
        if (n instanceof Short sh) return outOps.createShort(sh);
        if (n instanceof Integer i) return outOps.createInt(i);
        if (n instanceof Long l) return outOps.createLong(l);
        if (n instanceof Float f) return outOps.createFloat(f);
        if (n instanceof Double dd) return outOps.createDouble(dd);
        double d = n.doubleValue();
        if (d == Math.rint(d) && !p.getAsString().contains(".") && !p.getAsString().contains("e")
                && !p.getAsString().contains("E")) {
            long l = n.longValue();
            if (l == (byte) l) return outOps.createByte((byte) l);
            if (l == (short) l) return outOps.createShort((short) l);
            if (l == (int) l) return outOps.createInt((int) l);
            return outOps.createLong(l);
        }
        float f = n.floatValue();
        if (f == d) return outOps.createFloat(f);
        return outOps.createDouble(d);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && (p.isString() || p.isNumber())) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override
    public DataResult<JsonElement> mergeToList(JsonElement list, JsonElement value) {
        return mergeToList(list, List.of(value));
    }

    @Override
    public DataResult<JsonElement> mergeToList(JsonElement list, List<JsonElement> values) {
        if (!list.isJsonArray() && list != empty()) {
            return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        }
        JsonArray out = new JsonArray();
        if (list.isJsonArray()) out.addAll(list.getAsJsonArray());
        values.forEach(out::add);
        return DataResult.success(out);
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, JsonElement key, JsonElement value) {
        return mergeToMap(map, Map.of(key, value));
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, Map<JsonElement, JsonElement> values) {
        if (!map.isJsonObject() && map != empty()) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        JsonObject out = new JsonObject();
        if (map.isJsonObject()) map.getAsJsonObject().entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        for (Map.Entry<JsonElement, JsonElement> e : values.entrySet()) {
            JsonElement k = e.getKey();
            if (!(k instanceof JsonPrimitive p) || !p.isString()) {
                return DataResult.error(() -> "key is not a string: " + k, map);
            }
            out.add(k.getAsString(), e.getValue());
        }
        return DataResult.success(out);
    }

    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (!input.isJsonObject()) return DataResult.error(() -> "Not a JSON object: " + input);
        return DataResult.success(input.getAsJsonObject().entrySet().stream()
                .map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()),
                        e.getValue() instanceof JsonNull ? null : e.getValue())));
    }

    @Override
    public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
        if (!input.isJsonObject()) return DataResult.error(() -> "Not a JSON object: " + input);
        JsonObject o = input.getAsJsonObject();
        return DataResult.success(new MapLike<>() {
            @Override
            public JsonElement get(String key) {
                JsonElement e = o.get(key);
                return e instanceof JsonNull ? null : e;
            }

            @Override
            public Stream<Pair<JsonElement, JsonElement>> entries() { return getMapValues(o).getOrThrow(); }

            @Override
            public String toString() { return "MapLike[" + o + "]"; }
        });
    }

    @Override
    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> map) {
        JsonObject out = new JsonObject();
        map.forEach(p -> out.add(p.getFirst().getAsString(), p.getSecond()));
        return out;
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input.isJsonArray()) {
            return DataResult.success(StreamSupport.stream(input.getAsJsonArray().spliterator(), false)
                    .map(e -> e instanceof JsonNull ? null : e));
        }
        return DataResult.error(() -> "Not a JSON array: " + input);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> input) {
        JsonArray out = new JsonArray();
        input.forEach(out::add);
        return out;
    }

    @Override
    public String toString() { return "JSON"; }
}
