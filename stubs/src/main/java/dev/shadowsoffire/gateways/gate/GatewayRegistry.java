// Stand-in for Gateways' GatewayRegistry: the "gateways" dynamic registry, with the normal and endless gate types.
package dev.shadowsoffire.gateways.gate;

import dev.shadowsoffire.gateways.gate.endless.EndlessGateway;
import dev.shadowsoffire.gateways.gate.normal.NormalGateway;
import dev.shadowsoffire.placebo.reload.DynamicRegistry;

public final class GatewayRegistry extends DynamicRegistry<Gateway> {
    public static final GatewayRegistry INSTANCE = new GatewayRegistry();

    private GatewayRegistry() {
        super("gateways");
        registerCodec(GateCodecs.loc("normal"), NormalGateway.CODEC);
        registerCodec(GateCodecs.loc("endless"), EndlessGateway.CODEC);
    }
}
