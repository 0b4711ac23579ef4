// Stand-in for DataFixerUpper's DataResult: a value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message;
    private final R partial;

    private DataResult(R value, Supplier<String> message, R partial) {
        this.value = value;
        this.message = message;
        this.partial = partial;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(null, message, partial);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<String> errorMessage() {
        return isError() ? Optional.of(message.get()) : Optional.empty();
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isSuccess()) return Optional.ofNullable(value);
        onError.accept(message.get());
        return Optional.ofNullable(partial);
    }

    public R getOrThrow() {
        if (isError()) throw new IllegalStateException(message.get());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (isSuccess()) return success(f.apply(value));
        return new DataResult<>(null, message, partial == null ? null : f.apply(partial));
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (isSuccess()) return f.apply(value);
        // An error's partial value is dropped here; DataFixerUpper's flatMap applies the function
        // to the partial value and joins both error messages.
        return error(message);
    }

    public DataResult<R> mapError(Function<String, String> f) {
        if (isSuccess()) return this;
        Supplier<String> old = message;
        return new DataResult<>(null, () -> f.apply(old.get()), partial);
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult[" + value + "]" : "DataResult.Error[" + message.get() + "]";
    }
}
