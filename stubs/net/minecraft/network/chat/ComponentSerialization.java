// Stand-in for Minecraft's ComponentSerialization: Component codecs (a map with text or translate/fallback/with,
// style keys and "extra" siblings) and a stream codec that sends that as NBT.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component input) {
            return DataResult.success(encode(ops, input));
        }

        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            return decode(ops, input);
        }
    };

    public static final StreamCodec<ByteBuf, Component> STREAM_CODEC = ByteBufCodecs.TAG.map(
            tag -> CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow(),
            component -> CODEC.encodeStart(NbtOps.INSTANCE, component).getOrThrow());

    private ComponentSerialization() {
    }

    private static <T> T encode(DynamicOps<T> ops, Component c) {
        Map<String, T> map = new LinkedHashMap<>();
        if (c.getLiteral() != null) {
            map.put("text", ops.createString(c.getLiteral()));
        } else {
            map.put("translate", ops.createString(c.getKey()));
            if (c.getFallback() != null) map.put("fallback", ops.createString(c.getFallback()));
            if (c.getArgs().length > 0) {
                List<T> args = new ArrayList<>();
                for (Object arg : c.getArgs())
                    args.add(encode(ops, arg instanceof Component ac ? ac : Component.literal(String.valueOf(arg))));
                map.put("with", ops.createList(args));
            }
        }
        Style s = c.getStyle();
        // Colour is written as an int here; Minecraft writes a colour as a string, either a format
        // name or a hex "#RRGGBB".
        if (s.getColor() != null) map.put("color", ops.createInt(s.getColor()));
        // Only flags set to true are written, so an explicit false is dropped; Minecraft keeps an
        // explicit false.
        if (s.isBold()) map.put("bold", ops.createBoolean(true));
        if (s.isItalic()) map.put("italic", ops.createBoolean(true));
        if (s.isUnderlined()) map.put("underlined", ops.createBoolean(true));
        if (s.isStrikethrough()) map.put("strikethrough", ops.createBoolean(true));
        if (s.isObfuscated()) map.put("obfuscated", ops.createBoolean(true));
        if (!c.getSiblings().isEmpty()) {
            List<T> extra = new ArrayList<>();
            for (Component sibling : c.getSiblings()) extra.add(encode(ops, sibling));
            map.put("extra", ops.createList(extra));
        }
        return ops.createMap(map);
    }

    private static <T> DataResult<Component> decode(DynamicOps<T> ops, T input) {
        DataResult<String> plain = ops.getStringValue(input);
        if (plain.isSuccess()) return DataResult.success(Component.literal(plain.getOrThrow()));
        return ops.getMap(input).flatMap(map -> {
            MutableComponent c;
            if (map.containsKey("text")) {
                c = Component.literal(string(ops, map.get("text")));
            } else if (map.containsKey("translate")) {
                List<Object> args = new ArrayList<>();
                if (map.containsKey("with")) {
                    DataResult<List<T>> list = ops.getList(map.get("with"));
                    if (list.isError()) return DataResult.error(() -> "Bad translation args: " + map.get("with"));
                    for (T t : list.getOrThrow()) {
                        DataResult<Component> arg = decode(ops, t);
                        if (arg.isError()) return arg;
                        args.add(arg.getOrThrow());
                    }
                }
                String fallback = map.containsKey("fallback") ? string(ops, map.get("fallback")) : null;
                c = Component.translatableWithFallback(string(ops, map.get("translate")), fallback, args.toArray());
            } else {
                // Other content kinds, such as keybind, score, selector and nbt, and a list given
                // as a component, end here as errors in this stub; Minecraft decodes them.
                return DataResult.error(() -> "Not a component: " + input);
            }
            Style s = Style.EMPTY;
            if (map.containsKey("color")) s = s.withColor(ops.getNumberValue(map.get("color")).map(Number::intValue).result().orElse(null));
            if (flag(ops, map, "bold")) s = s.withBold(true);
            if (flag(ops, map, "italic")) s = s.withItalic(true);
            if (flag(ops, map, "underlined")) s = s.withUnderlined(true);
            if (flag(ops, map, "strikethrough")) s = s.withStrikethrough(true);
            if (flag(ops, map, "obfuscated")) s = s.withObfuscated(true);
            c.setStyle(s);
            if (map.containsKey("extra")) {
                for (T t : ops.getList(map.get("extra")).result().orElse(List.of())) {
                    DataResult<Component> sibling = decode(ops, t);
                    if (sibling.isError()) return sibling;
                    c.append(sibling.getOrThrow());
                }
            }
            return DataResult.success(c);
        });
    }

    private static <T> String string(DynamicOps<T> ops, T t) {
        return ops.getStringValue(t).result().orElse("");
    }

    private static <T> boolean flag(DynamicOps<T> ops, Map<String, T> map, String key) {
        return map.containsKey(key) && ops.getBooleanValue(map.get(key)).result().orElse(false);
    }
}
