// Stand-in for Gateways' GatewayEntity: the gate in the world, bound to a gateway through its registry holder, with
// its wave state in plain fields, its summoner, and the item/particle actions it performs on its level.
package dev.shadowsoffire.gateways.entity;

import dev.shadowsoffire.gateways.GatewayObjects;
import dev.shadowsoffire.gateways.event.GateEvent;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.gateways.gate.Wave;
import dev.shadowsoffire.gateways.gate.WaveEntity;
import dev.shadowsoffire.gateways.gate.endless.EndlessGateway;
import dev.shadowsoffire.gateways.gate.normal.NormalGateway;
import dev.shadowsoffire.gateways.payloads.ParticlePayload;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public class GatewayEntity extends Entity {
    private DynamicHolder<Gateway> gate;

    protected Player summoner;
    protected UUID summonerId;
    /** Index of the current wave, counted from 0. */
    protected int wave;
    protected boolean waveActive;
    protected int ticksActive;
    protected boolean completed;
    protected FailureReason failureReason;
    protected final List<LivingEntity> currentWaveEntities = new ArrayList<>();

    /** For loading from NBT: the gate comes from readAdditionalSaveData. */
    public GatewayEntity(EntityType<? extends GatewayEntity> type, Level level) {
        super(type, level);
    }

    public GatewayEntity(Level level, Player summoner, DynamicHolder<Gateway> gate) {
        this(GatewayObjects.GATEWAY_ENTITY, level);
        this.gate = gate;
        this.summoner = summoner;
        this.summonerId = summoner == null ? null : summoner.getUUID();
    }

    /** The gateway, or null when the holder names nothing registered. */
    public Gateway getGateway() {
        return gate != null && gate.isBound() ? gate.get() : null;
    }

    private float scale() {
        Gateway gateway = getGateway();
        return gateway == null ? 1.0F : gateway.size().getScale();
    }

    @Override
    public float getBbWidth() {
        return super.getBbWidth() * scale();
    }

    @Override
    public float getBbHeight() {
        return super.getBbHeight() * scale();
    }

    public int getWave() {
        return wave;
    }

    public int getActiveEnemies() {
        return (int) currentWaveEntities.stream().filter(Entity::isAlive).count();
    }

    public boolean isWaveActive() {
        return waveActive;
    }

    public int getTicksActive() {
        return ticksActive;
    }

    public boolean isCompleted() {
        return completed;
    }

    public FailureReason getFailureReason() {
        return failureReason;
    }

    /** The wave at the current index (a normal gate's list entry, an endless gate's base wave), or null. */
    public Wave getCurrentWave() {
        Gateway gateway = getGateway();
        if (gateway instanceof NormalGateway normal) {
            return wave < normal.waves().size() ? normal.waves().get(wave) : null;
        }
        if (gateway instanceof EndlessGateway endless) {
            return endless.baseWave();
        }
        return null;
    }

    public int getMaxWaveTime() {
        Wave current = getCurrentWave();
        return current == null ? 0 : current.maxWaveTime();
    }

    public int getSetupTime() {
        Wave current = getCurrentWave();
        return current == null ? 0 : current.setupTime();
    }

    /** The summoner while it is in this level, else the nearest player here, else null. */
    public Player summonerOrClosest() {
        if (summoner != null && !summoner.isRemoved() && summoner.level() == level()) {
            return summoner;
        }
        if (level() instanceof ServerLevel serverLevel) {
            for (ServerPlayer player : serverLevel.players()) {
                if (player.getUUID().equals(summonerId)) {
                    return player;
                }
            }
            return serverLevel.getNearestPlayer(getX(), getY(), getZ(), -1, false);
        }
        return null;
    }

    public boolean isValid() {
        return !isRemoved() && getGateway() != null;
    }

    /** Called once the gate is in the world: shows the spawn particles and posts GateEvent.Opened. */
    public void onGateCreated() {
        spawnParticle(getX(), getY() + getBbHeight() / 2, getZ(), ParticlePayload.EffectType.SPAWNED);
        NeoForge.EVENT_BUS.post(new GateEvent.Opened(this));
    }

    /** Starts the wave at the current index: posts GateEvent.WaveStarted, then places each of its entities with the
     * gateway's spawn algorithm, adds it to the level and posts GateEvent.WaveEntitySpawned. No free spot fails the gate. */
    public void spawnWave() {
        ServerLevel serverLevel = (ServerLevel) level();
        currentWaveEntities.clear();
        waveActive = true;
        ticksActive = 0;
        NeoForge.EVENT_BUS.post(new GateEvent.WaveStarted(this));
        for (WaveEntity entry : getCurrentWave().entities()) {
            for (int i = 0; i < entry.getCount(); i++) {
                LivingEntity mob = entry.createEntity(serverLevel, this);
                if (!getGateway().spawnAlgo().place(serverLevel, this, mob)) {
                    onGateFailed(FailureReason.SPAWN_FAILED);
                    return;
                }
                serverLevel.addFreshEntity(mob);
                currentWaveEntities.add(mob);
                NeoForge.EVENT_BUS.post(new GateEvent.WaveEntitySpawned(this, mob));
            }
        }
    }

    /** One game tick: counts the wave's ticks and ends the wave once none of its entities is left. */
    public void tick() {
        // Unlike Gateways, this stub never checks ticksActive against maxWaveTime, so nothing here
        // fails a gate with TIMER_EXPIRED. A wave ends only once none of its entities is alive.
        if (waveActive && !isRemoved()) {
            ticksActive++;
            if (getActiveEnemies() == 0) {
                onWaveEnd();
            }
        }
    }

    /** The wave's rewards drop and GateEvent.WaveEnd is posted; after a normal gate's last wave its rewards drop at the
     * base, GateEvent.Completed is posted and the gate is removed. */
    protected void onWaveEnd() {
        ServerLevel serverLevel = (ServerLevel) level();
        waveActive = false;
        getCurrentWave().rewards().forEach(r -> r.generateLoot(serverLevel, this, summonerOrClosest(), this::spawnItem));
        NeoForge.EVENT_BUS.post(new GateEvent.WaveEnd(this));
        wave++;
        if (getGateway() instanceof NormalGateway normal && wave >= normal.waves().size()) {
            completed = true;
            normal.rewards().forEach(r -> r.generateLoot(serverLevel, this, summonerOrClosest(), this::spawnCompletionItem));
            NeoForge.EVENT_BUS.post(new GateEvent.Completed(this));
            remove(RemovalReason.KILLED);
        }
    }

    /** Records the reason, posts GateEvent.Failed and removes the gate. */
    public void onGateFailed(FailureReason reason) {
        failureReason = reason;
        waveActive = false;
        NeoForge.EVENT_BUS.post(new GateEvent.Failed(this));
        remove(RemovalReason.DISCARDED);
    }

    /** Drops the stack at the gate's centre. */
    public void spawnItem(ItemStack stack) {
        level().addFreshEntity(new ItemEntity(level(), getX(), getY() + getBbHeight() / 2, getZ(), stack));
    }

    /** Drops a completion reward at the gate's base. */
    public void spawnCompletionItem(ItemStack stack) {
        level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), stack));
    }

    /** Sends the particle effect to the players of this (server) level. */
    public void spawnParticle(double x, double y, double z, ParticlePayload.EffectType type) {
        if (level() instanceof ServerLevel serverLevel) {
            ParticlePayload payload = new ParticlePayload(getId(), x, y, z, type);
            for (ServerPlayer player : serverLevel.players()) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    /** Resolves the saved gate id; a gate naming no registered gateway is discarded. */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.gate = GatewayRegistry.INSTANCE.holder(ResourceLocation.parse(tag.getString("gate")));
        this.wave = tag.getInt("wave");
        this.waveActive = tag.getBoolean("wave_active");
        this.ticksActive = tag.getInt("ticks_active");
        this.completed = tag.getBoolean("completed");
        this.summonerId = tag.contains("summoner", Tag.TAG_STRING) ? UUID.fromString(tag.getString("summoner")) : null;
        if (!this.gate.isBound()) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("gate", gate.getId().toString());
        tag.putInt("wave", wave);
        tag.putBoolean("wave_active", waveActive);
        tag.putInt("ticks_active", ticksActive);
        tag.putBoolean("completed", completed);
        if (summonerId != null) {
            tag.putString("summoner", summonerId.toString());
        }
    }

    public enum FailureReason {
        SPAWN_FAILED, TIMER_EXPIRED;

        public Component getMsg() {
            return Component.translatable("error.gateways." + name().toLowerCase(Locale.ROOT));
        }
    }
}
