/*
 * Connects networking to the client. init installs a ModNetwork.client sink that forwards disaster
 * sync payloads to ClientDisasters and effect payloads to ClientFx. tick drives the per-tick
 * client effects, and logout clears both disaster and effect state.
 */
package com.lorrovex.gaiaswrath.client;

import com.lorrovex.gaiaswrath.network.FxPayload;
import com.lorrovex.gaiaswrath.network.ModNetwork;
import com.lorrovex.gaiaswrath.network.SyncDisastersPayload;

/** Client-only bootstrap: binds the client sync sink and per-tick effect drivers. */
public final class ClientHooks {

    public static boolean skyParticles;

    private ClientHooks() {
    }

    public static void init() {
        ModNetwork.client = new ModNetwork.ClientSink() {
            @Override
            public void onSync(SyncDisastersPayload payload) {
                ClientDisasters.update(payload.disasters(), payload.radioRequired());
            }

            @Override
            public void onFx(FxPayload payload) {
                ClientFx.handle(payload);
            }
        };
    }

    public static void tick() {
        ClientEffects.tick();
        if (skyParticles) {
            MeteorSkyRenderer.tickParticles();
        }
    }

    public static void logout() {
        ClientDisasters.clear();
        ClientFx.clear();
    }
}
