/*
 * Provides the gate data for the DriveBySable mixins. It gives the mod id, one API class for each
 * mixin simple name, and, for each mixin, a list of required entries. Each entry is a class name
 * joined by '#' to a member name, or a bare class name. Two mixins map to the same client handler
 * class but need different members.
 */
package com.valneren.aeroworks.compat.drivebysable;

import com.valneren.aeroworks.compat.GatedMixinPlugin;

import java.util.List;
import java.util.Map;

/**
 * Gates the DriveBySable mixins on the {@code drivebysable} mod and on the API classes and
 * members each mixin needs, so a missing or renamed member skips the integration instead of
 * failing the Mixin install.
 */
public final class DriveBySableMixinPlugin extends GatedMixinPlugin {

	private static final String SIGNAL_STORE =
			"edn.lakeopossmc.drivebysable.compat.ControllerSignalStore";

	private static final String SOURCE =
			"edn.lakeopossmc.drivebysable.cable.MultiChannelCableSource";

	private static final String ENDPOINT =
			"edn.lakeopossmc.drivebysable.cable.SubTargetCableEndpoint";

	private static final String CLIENT_HANDLER =
			"edn.lakeopossmc.drivebysable.client.ClientCableNetworkHandler";

	private static final String OUTLINE_BOX =
			"edn.lakeopossmc.drivebysable.util.CableOutlineBox";

	private static final String CABLE_ITEM =
			"edn.lakeopossmc.drivebysable.items.CableItem";

	/**
	 * Map.of keeps no iteration order and throws on a duplicate key, so listing a mixin twice
	 * fails when this class initialises. A mixin missing from this map gets no entry here.
	 */
	private static final Map<String, String> API_CLASS_BY_MIXIN = Map.of(
			"ConsoleBlockEntityCableMixin", SIGNAL_STORE,
			"ConsoleBlockCableEndpointMixin", ENDPOINT,
			"ClientCableNetworkHandlerMixin", CLIENT_HANDLER,
			"ClientCableChannelLabelMixin", CLIENT_HANDLER
	);

	@Override
	protected String modId() {
		return "drivebysable";
	}

	@Override
	protected Map<String, String> apiClassByMixin() {
		return API_CLASS_BY_MIXIN;
	}

	@Override
	protected List<String> requiredMembersFor(String mixinSimpleName) {
		// Any name not matched falls to the default and gets an empty list, so a new mixin has to
		// be added here before any of its members are required.
		return switch (mixinSimpleName) {
			case "ConsoleBlockEntityCableMixin" -> List.of(
					SIGNAL_STORE + "#setSignal",
					SIGNAL_STORE + "#clear"
			);
			// The entries here span three classes. SOURCE is not a value in the API class map, so
			// its members are named only in this list.
			case "ConsoleBlockCableEndpointMixin" -> List.of(
					SOURCE + "#cable$getChannels",
					SOURCE + "#cable$nextChannel",
					SOURCE + "#cable$hasSubTargets",
					ENDPOINT + "#cable$pickSubTarget",
					ENDPOINT + "#cable$getSubTargets",
					ENDPOINT + "#cable$subTargetForChannel",
					ENDPOINT + "#cable$isSourceSubTarget",
					ENDPOINT + "#cable$isSinkSubTarget",
					ENDPOINT + "#cable$getSubTargetOutline",
					OUTLINE_BOX + "#of"
			);
			// CABLE_ITEM has no '#', so it names the whole class rather than one member.
			case "ClientCableNetworkHandlerMixin" -> List.of(
					CLIENT_HANDLER + "#selectedSource",
					CLIENT_HANDLER + "#selectedSourceModule",
					CLIENT_HANDLER + "#currentChannel",
					CLIENT_HANDLER + "#moduleOutlines",
					CLIENT_HANDLER + "#changeChannel",
					CLIENT_HANDLER + "#onClientTick",
					CLIENT_HANDLER + "#handleCableUse",
					CLIENT_HANDLER + "#handleCutterUse",
					CLIENT_HANDLER + "#hasConnections",
					CLIENT_HANDLER + "#clearArmedSink",
					CLIENT_HANDLER + "#syncManager",
					CLIENT_HANDLER + "#moduleOutlinesFor",
					CABLE_ITEM
			);
			case "ClientCableChannelLabelMixin" -> List.of(
					CLIENT_HANDLER + "#selectedSource",
					CLIENT_HANDLER + "#armedSinkPos",
					CLIENT_HANDLER + "#armedSinkModule",
					CLIENT_HANDLER + "#channelMessage",
					CLIENT_HANDLER + "#displayNameOf"
			);
			default -> List.of();
		};
	}
}
