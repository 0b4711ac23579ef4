// Stand-in for DataFixerUpper's DynamicOps: builds and reads one serialized format (here: NBT via NbtOps).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createBoolean(boolean value);

    T createByte(byte value);

    T createShort(short value);

    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createDouble(double value);

    /** A map with string keys, in the given order. */
    T createMap(Map<String, T> entries);

    T createList(List<T> elements);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<Map<String, T>> getMap(T input);

    DataResult<List<T>> getList(T input);
}
