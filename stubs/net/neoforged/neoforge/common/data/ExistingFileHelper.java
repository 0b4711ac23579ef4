// Stand-in for NeoForge's ExistingFileHelper: answers whether a resource exists (looks on the class path).
package net.neoforged.neoforge.common.data;

/**
 * No exists() in this stub, unlike NeoForge's.
 */
public class ExistingFileHelper {
}
