// Stand-in for NeoForge's IGeneratedBlockState: a generated block state file that turns into its JSON.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

public interface IGeneratedBlockState {
    JsonObject toJson();
}
