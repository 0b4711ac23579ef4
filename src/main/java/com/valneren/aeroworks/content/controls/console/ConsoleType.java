package com.valneren.aeroworks.content.controls.console;

import com.valneren.aeroworks.content.controls.socket.Socket;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A console family's shape: its {@link Socket}s, a blocker mask per socket and
 * the body outline rotated for each horizontal facing.
 *
 * <p>Blocker masks are precomputed from {@link Builder#exclusive} pairs.
 */
public record ConsoleType(List<Socket> sockets, int[] socketBlockers, VoxelShaper shaper) {

    public ConsoleType {
        // Both the list and the array are copied, so a later change to the builder's collections
        // cannot alter this type.
        sockets = List.copyOf(sockets);
        socketBlockers = socketBlockers.clone();
        if (sockets.isEmpty()) {
            throw new IllegalArgumentException("Console type must declare at least one socket");
        }
        if (socketBlockers.length != sockets.size()) {
            throw new IllegalArgumentException("One blocker mask per socket required");
        }
    }

    /** The body outline at {@code facing}. */
    public VoxelShape shape(Direction facing) {
        return shaper.get(facing);
    }

    /** Bitmask of the sockets the given one excludes; 0 for an unknown socket. */
    public int blockersOf(int socket) {
        // Masks are int bit sets, so only socket indices 0 to 31 can be expressed in an exclusive
        // pair.
        return socket >= 0 && socket < socketBlockers.length ? socketBlockers[socket] : 0;
    }

    /** Fluent builder; the shape is given in the NORTH-facing frame. */
    public static Builder builder(VoxelShape shape) {
        return new Builder(shape);
    }

    public static final class Builder {

        private final VoxelShape shape;
        private final List<Socket> sockets = new ArrayList<>();
        private final List<int[]> exclusivePairs = new ArrayList<>();

        private Builder(VoxelShape shape) {
            this.shape = shape;
        }

        /** Appends a socket; list position is its index for {@link #exclusive}. */
        public Builder socket(Socket socket) {
            sockets.add(socket);
            return this;
        }

        /** Appends a socket the builder itself completes. */
        public Builder socket(Socket.Builder socket) {
            return socket(socket.build());
        }

        /** The two sockets (by list index) cannot both hold a module. */
        public Builder exclusive(int a, int b) {
            // Pairs must refer to sockets already added, so exclusive() has to be called after the
            // socket() calls it names.
            if (a < 0 || a >= sockets.size() || b < 0 || b >= sockets.size() || a == b) {
                throw new IllegalArgumentException("Exclusive pair must name two declared sockets");
            }
            exclusivePairs.add(new int[]{a, b});
            return this;
        }

        public ConsoleType build() {
            int[] blockers = new int[sockets.size()];
            for (int[] pair : exclusivePairs) {
                // Exclusion is symmetric: pairing sockets 0 and 2 sets bit 2 (value 4) in socket
                // 0's mask and bit 0 (value 1) in socket 2's mask.
                blockers[pair[0]] |= 1 << pair[1];
                blockers[pair[1]] |= 1 << pair[0];
            }
            return new ConsoleType(sockets, blockers, VoxelShaper.forHorizontal(shape, Direction.NORTH));
        }
    }
}
