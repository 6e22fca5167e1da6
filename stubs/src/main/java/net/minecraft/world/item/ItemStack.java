// Stand-in for Minecraft's ItemStack: an item, a count and a map of data components, saved and read through a codec.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    /** Data components by type, in the form ItemStack.CODEC writes: {"minecraft:damage": 5, ...}. */
    private static final Codec<Map<DataComponentType<?>, Object>> COMPONENTS_CODEC = new ComponentsCodec();

    /** A non-empty stack: {id, count, components}. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count").xmap(c -> c.orElse(1), Optional::of).forGetter(ItemStack::getCount),
            COMPONENTS_CODEC.optionalFieldOf("components", Map.of()).forGetter(s -> s.components)
    ).apply(i, ItemStack::new)).validate(ItemStack::validate);

    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this(item, count);
        this.components.putAll(components);
    }

    private static DataResult<ItemStack> validate(ItemStack stack) {
        if (stack.item == null || stack.item == Items.AIR) return DataResult.error(() -> "Item must not be minecraft:air");
        if (stack.count <= 0 || stack.count > 99) return DataResult.error(() -> "Item count out of range: " + stack.count);
        return DataResult.success(stack);
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    /** Uses up n items, unless the entity has infinite materials (a creative player). */
    public void consume(int n, net.minecraft.world.entity.LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) shrink(n);
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        return new ItemStack(item, count, components);
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(n);
        return copy;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    public int getMaxStackSize() {
        Integer max = get(DataComponents.MAX_STACK_SIZE);
        return max != null ? max : getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        // Minecraft's isStackable is true for a damageable stack that is still undamaged, if its
        // maximum stack size allows more than one; this stub never treats a damageable stack as
        // stackable.
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    // ---- damage ----

    public int getMaxDamage() {
        Integer max = get(DataComponents.MAX_DAMAGE);
        return max != null ? max : getItem().getMaxDamage();
    }

    public boolean isDamageableItem() {
        // Minecraft also needs the damage component present and the unbreakable component absent;
        // this stub looks only at the maximum damage, so an unbreakable tool still counts as
        // damageable.
        return getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        // With no maximum damage, Minecraft clamps the value to 0; this stub then keeps any
        // positive stored damage, so a stored 5 on an item with maximum 0 reads 5 here instead of
        // 0.
        return damage == null ? 0 : Math.max(0, Math.min(damage, getMaxDamage() > 0 ? getMaxDamage() : damage));
    }

    /**
     * Minecraft clamps the new value to between 0 and the maximum damage; this stub clamps only at
     * 0, so setting 300 on a 250-durability stack stores 300, though getDamageValue still reads
     * 250.
     */
    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, damage));
    }

    // ---- data components ----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return isEmpty() ? null : (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return !isEmpty() && components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) return null;
        return (T) components.remove(type);
    }

    // ---- names ----

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        Component itemName = get(DataComponents.ITEM_NAME);
        if (itemName != null) return itemName;
        return getItem().getName(this);
    }

    // ---- behaviour ----

    public InteractionResult useOn(UseOnContext context) {
        // Minecraft's useOn also refuses a player who may not build unless the stack's
        // can_place_on component allows the block, and it awards the item-used statistic; this
        // stub only forwards to the item.
        return isEmpty() ? InteractionResult.PASS : getItem().useOn(context);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return !isEmpty() && getItem().isCorrectToolForDrops(this, state);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    // ---- comparisons ----

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- saving ----

    /** Writes a non-empty stack as NBT; throws on an empty stack like the codec does. */
    public Tag save(HolderLookup.Provider registries) {
        // This stub ignores the registries argument, here and in the other save method and in
        // parse; Minecraft encodes and decodes through registries.createSerializationContext,
        // which components that refer to data-driven registry entries need.
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    /** Writes the stack into {@code prefix} (the slot byte and the like already in it). */
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return CODEC.encode(this, NbtOps.INSTANCE, prefix).getOrThrow();
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(NbtOps.INSTANCE, tag)
                .resultOrPartial(err -> org.slf4j.LoggerFactory.getLogger(ItemStack.class)
                        .error("Tried to load invalid item: '{}'", err));
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }

    /** The component map codec: each key is a component type id, each value goes through that type's codec. */
    private static final class ComponentsCodec implements Codec<Map<DataComponentType<?>, Object>> {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encode(Map<DataComponentType<?>, Object> map, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> e : map.entrySet()) {
                Codec codec = e.getKey().codec();
                if (codec == null) continue; // not persistent
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (id == null) return DataResult.error(() -> "Unregistered component type " + e.getKey());
                DataResult<T> value = codec.encodeStart(ops, e.getValue());
                if (value.error().isPresent())
                    return DataResult.error(() -> "Component " + id + ": " + value.error().get().message());
                out.put(ops.createString(id.toString()), value.getOrThrow());
            }
            return ops.mergeToMap(prefix, out);
        }

        @Override
        public <T> DataResult<Pair<Map<DataComponentType<?>, Object>, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<MapLike<T>> mapResult = ops.getMap(input);
            if (mapResult.error().isPresent()) return DataResult.error(() -> mapResult.error().get().message());
            Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
            Iterable<Pair<T, T>> entries = mapResult.getOrThrow().entries()::iterator;
            for (Pair<T, T> e : entries) {
                Optional<String> key = ops.getStringValue(e.getFirst()).result();
                if (key.isEmpty()) return DataResult.error(() -> "Component key is not a string: " + e.getFirst());
                String name = key.get();
                if (name.startsWith("!")) continue; // removal of a default; items carry no defaults here
                ResourceLocation id = ResourceLocation.tryParse(name);
                DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                if (type == null) return DataResult.error(() -> "No such component type: " + name);
                Codec<?> codec = type.codec();
                if (codec == null) return DataResult.error(() -> "Component type " + name + " is not persistent");
                DataResult<?> value = codec.parse(ops, e.getSecond());
                if (value.error().isPresent())
                    return DataResult.error(() -> "Component " + name + ": " + value.error().get().message());
                out.put(type, value.getOrThrow());
            }
            return DataResult.success(Pair.of(out, input));
        }
    }
}
