/*
 * Collects gateway definitions through chained setters, then either registers them as new gateways
 * or spawns an already registered gateway into a server world. A builder from custom() gathers
 * size, color, rules, boss settings, failures, rewards and nested WaveBuilder and
 * EndlessModifierBuilder objects. Its register() builds every wave, picks the normal, endless or
 * tiered form from the chosen kind, and hands the result to DynamicGatewayManager. Gateway-wide
 * modifiers, NBT, description and finalize flag stay on the parent and are read only when each
 * wave is built at register time, so they reach waves added before or after them. A builder from
 * create() is refused by register(); its spawn() looks the id up in the gateway registry and
 * places the entity. JSON-taking methods decode through the Gateways codecs and throw
 * IllegalArgumentException on the first decode error.
 */
package com.hp.gatewaysjs.kubejs.builder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hp.gatewaysjs.compat.ApotheosisGatewayCompat;
import com.hp.gatewaysjs.util.BossBarRenderConfig;
import com.hp.gatewaysjs.util.DynamicGatewayManager;
import com.hp.gatewaysjs.util.GatewayCustomTextureManager;
import com.hp.gatewaysjs.util.GatewayRenderData;
import com.hp.gatewaysjs.util.RegistryHelper;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.gate.BossEventSettings;
import dev.shadowsoffire.gateways.gate.Failure;
import dev.shadowsoffire.gateways.gate.GateRules;
import dev.shadowsoffire.gateways.gate.Gateway;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.gateways.gate.Reward;
import dev.shadowsoffire.gateways.gate.SpawnAlgorithms;
import dev.shadowsoffire.gateways.gate.StandardWaveEntity;
import dev.shadowsoffire.gateways.gate.Wave;
import dev.shadowsoffire.gateways.gate.WaveEntity;
import dev.shadowsoffire.gateways.gate.WaveModifier;
import dev.shadowsoffire.gateways.gate.endless.ApplicationMode;
import dev.shadowsoffire.gateways.gate.endless.EndlessGateway;
import dev.shadowsoffire.gateways.gate.endless.EndlessModifier;
import dev.shadowsoffire.gateways.gate.normal.NormalGateway;
import dev.shadowsoffire.placebo.json.ChancedEffectInstance;
import dev.shadowsoffire.placebo.json.RandomAttributeModifier;
import dev.shadowsoffire.placebo.reload.DynamicHolder;
import dev.shadowsoffire.placebo.util.StepFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * GatewayBuilder - 管理网关的创建、配置和生成
 *
 * <p><b>用法示例</b></p>
 * <pre>{@code
 * // 注册自定义网关
 * GatewayBuilder.custom("mymod:dungeon_gate")
 *     .asNormalGateway()
 *     .size("medium")
 *     .color(0xFF0000)
 *     .bossEvent("boss_bar", true)
 *     .addWave(wave -> wave.maxTime(1200)
 *         .addEntity("minecraft:zombie", 5)
 *             .modify(entity -> entity.addAttribute(Attributes.MAX_HEALTH.value(), 50))
 *         .buildWave())
 *     .addReward("minecraft:diamond", 5)
 *     .register();
 *
 * // 生成已注册的网关
 * GatewayBuilder.create("mymod:dungeon_gate")
 *     .pos(100, 64, 200)
 *     .name("Dungeon Gateway")
 *     .spawn(level);
 * }</pre>
 */
public class GatewayBuilder {

    /**
     * Chooses which constructor branch register() takes. normal is the default and endless is also
     * set as a side effect of addEndlessModifier. apotheosis_tiered goes through a JSON encode and
     * a registry decode instead of a direct constructor.
     */
    public enum GatewayKind {
        normal, endless, apotheosis_tiered
    }

    /**
     * These lowercase names are mapped in parseAttributeOperation: addition to ADD_VALUE,
     * multiply_base to ADD_MULTIPLIED_BASE and multiply_total to ADD_MULTIPLIED_TOTAL; a null
     * operation also falls back to ADD_VALUE.
     */
    public enum AttributeOperation {
        addition, multiply_base, multiply_total
    }

    /**
     * Parsed once in create() or custom(). It is the registry key for exists(), register() and
     * spawn(), and also the key under which custom render data is stored.
     */
    private final ResourceLocation gatewayId;

    /**
     * True only for builders made by custom(); register() throws IllegalStateException when it is
     * false.
     */
    private final boolean isCustom;

    private GatewayKind gatewayKind = GatewayKind.normal;

    /**
     * Spawn position. It stays at 0, 0, 0 when pos is never called, and spawn() may lift y by up
     * to four blocks to clear collisions.
     */
    private double x, y, z;

    /**
     * Optional. When null, spawn() falls back to the nearest player within 50 blocks of the spawn
     * point, then to the level's fake player.
     */
    private Player summoner;

    /**
     * Used on both paths: passed to DynamicGatewayManager on register, and set as a literal custom
     * name on the spawned entity when non-empty.
     */
    private String customName;

    private String tooltipKey;

    private String tooltipText;

    /**
     * Forwarded to DynamicGatewayManager on register. It stays false unless one of the two pearl
     * methods sets it.
     */
    private boolean hidePearlInCreativeTab;

    // ===== 网关配置（用于注册） =====

    private Gateway.Size size = Gateway.Size.SMALL;

    /**
     * Holds RGB only, because every color setter masks away the top byte before building the
     * TextColor.
     */
    private TextColor color = TextColor.fromRgb(0xFFFFFF);

    /**
     * Filled by addWave in call order. An endless gateway uses only the first wave built from this
     * list.
     */
    private final List<WaveBuilder> waveBuilders = new ArrayList<>();

    /**
     * Consumers from modifyAllWaves. Each is replayed on every wave created after it was added, so
     * it reaches all waves whatever the call order.
     */
    private final List<Consumer<WaveBuilder>> globalWaveModifiers = new ArrayList<>();

    /**
     * Gateway-level rewards. They are passed to normal gateways and encoded into the tiered JSON,
     * but are not part of the endless constructor call.
     */
    private final List<Reward> rewards = new ArrayList<>();

    /**
     * Shared by all three gateway kinds and kept in call order.
     */
    private final List<Failure> failures = new ArrayList<>();

    /**
     * Modifiers set on the gateway itself. WaveBuilder.build copies them ahead of each wave's own
     * modifiers, so they apply to every wave.
     */
    private final List<WaveModifier> globalModifiers = new ArrayList<>();

    /**
     * Fallback description for entities added through addEntity that set none of their own;
     * JSON-added entities don't see it.
     */
    private String globalDescription;

    /**
     * Null until setNbt or addNbt is called. At build time it is merged under each addEntity
     * entity's own NBT, and it is never applied to entities added as JSON or by the Apotheosis
     * helpers.
     */
    private CompoundTag globalNbt;

    /**
     * Null means unset. In that case EntityConfig.build uses true unless the entity sets its own
     * value.
     */
    @Nullable
    private Boolean globalFinalizeSpawn;

    /**
     * Only OPEN_FIELD or INWARD_SPIRAL can be reached through spawnAlgorithm.
     */
    private SpawnAlgorithms.SpawnAlgorithm spawnAlgo = SpawnAlgorithms.OPEN_FIELD;

    /**
     * Replaced as a whole by each rule setter, which copies every other field from the current
     * value and swaps in one.
     */
    private GateRules rules = GateRules.DEFAULT;

    /**
     * Uses the same replace-on-write pattern as rules: the mode and fog setters each build a new
     * BossEventSettings and keep the other field.
     */
    private BossEventSettings bossSettings = BossEventSettings.DEFAULT;

    /**
     * Null unless soundtrack() is called. Endless gateways then substitute music.creative through
     * soundtrackOrDefault, and the tiered JSON leaves the key out.
     */
    @Nullable
    private Holder<SoundEvent> soundtrack;

    /**
     * Set only by asApotheosisTieredGateway and checked later, in parseRequiredTierId, when
     * register runs.
     */
    @Nullable
    private String tieredTierId;

    /**
     * Turned into EndlessModifier objects only when the kind is still endless at register time.
     */
    private final List<EndlessModifierBuilder> endlessModifierBuilders = new ArrayList<>();

    /**
     * Together with bossBarConfig it controls whether register stores render data: at least one of
     * the two must be non-null.
     */
    @Nullable
    private ResourceLocation entityTexture;

    @Nullable
    private BossBarRenderConfig bossBarConfig;

    /**
     * Private, so the two factories alone decide isCustom. That lets register() tell definition
     * builders from spawn builders.
     */
    private GatewayBuilder(ResourceLocation id, boolean isCustom) {
        this.gatewayId = id;
        this.isCustom = isCustom;
    }

    /**
     * 创建已存在网关的生成器
     */
    public static GatewayBuilder create(String id) {
        // Spawn-side builder for an id that is expected to be registered already.
        // ResourceLocation.parse throws on malformed ids and puts an id without a namespace under
        // minecraft.
        return new GatewayBuilder(ResourceLocation.parse(id), false);
    }

    /**
     * 创建自定义网关定义
     */
    public static GatewayBuilder custom(String id) {
        // Definition-side builder. Nothing is registered until register() is called, and the id is
        // not checked for clashes here.
        return new GatewayBuilder(ResourceLocation.parse(id), true);
    }

    // ===== 位置设置（仅生成） =====

    /**
     * 设置生成位置
     * @param x X坐标
     * @param y Y坐标
     * @param z Z坐标
     */
    public GatewayBuilder pos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /**
     * 设置生成位置（从BlockPos）
     * @param blockPos 方块位置（会自动+0.5到方块中心）
     */
    public GatewayBuilder pos(BlockPos blockPos) {
        // Centers the position horizontally but keeps the block floor as y. For example, block
        // (10, 64, -3) gives (10.5, 64, -2.5).
        this.x = blockPos.getX() + 0.5;
        this.y = blockPos.getY();
        this.z = blockPos.getZ() + 0.5;
        return this;
    }

    // ===== 召唤者设置（仅生成） =====

    public GatewayBuilder summoner(Player player) {
        this.summoner = player;
        return this;
    }

    // ===== 显示设置 =====

    public GatewayBuilder name(String name) {
        this.customName = name;
        return this;
    }

    public GatewayBuilder tooltipKey(String key) {
        this.tooltipKey = key;
        return this;
    }

    public GatewayBuilder tooltipText(String text) {
        this.tooltipText = text;
        return this;
    }

    public GatewayBuilder hidePearlInCreativeTab() {
        this.hidePearlInCreativeTab = true;
        return this;
    }

    public GatewayBuilder showPearlInCreativeTab(boolean show) {
        // showPearlInCreativeTab(false) has the same effect as hidePearlInCreativeTab(), and true
        // undoes it.
        this.hidePearlInCreativeTab = !show;
        return this;
    }

    // ===== 网关配置（用于注册） =====

    public GatewayBuilder asNormalGateway() {
        this.gatewayKind = GatewayKind.normal;
        return this;
    }

    public GatewayBuilder asEndlessGateway() {
        this.gatewayKind = GatewayKind.endless;
        return this;
    }

    public GatewayBuilder asApotheosisTieredGateway(String tierId) {
        // checkLoaded runs as soon as the kind is chosen, so whatever it rejects is reported at
        // this call. createApotheosisTieredGateway runs the check again at register.
        ApotheosisGatewayCompat.checkLoaded();
        this.gatewayKind = GatewayKind.apotheosis_tiered;
        this.tieredTierId = tierId;
        return this;
    }

    public GatewayBuilder size(String sizeName) {
        // Matching ignores case, so "Medium" and "MEDIUM" both give MEDIUM. Any other name throws
        // and leaves the current size unchanged.
        this.size = switch (sizeName.toLowerCase()) {
        case "small" -> Gateway.Size.SMALL;
        case "medium" -> Gateway.Size.MEDIUM;
        case "large" -> Gateway.Size.LARGE;
        default -> throw new IllegalArgumentException("Unknown size: " + sizeName);
        };
        return this;
    }

    public GatewayBuilder color(int hexColor) {
        // The mask drops any alpha byte: 0xFFFF0000 becomes 0xFF0000 and 0x00FF00 stays as it is.
        this.color = TextColor.fromRgb(hexColor & 0xFFFFFF);
        return this;
    }

    public GatewayBuilder color(double hexColor) {
        // The cast truncates the fractional part before masking, so 16711680.9 gives 16711680,
        // which is 0xFF0000.
        return color((int) hexColor);
    }

    public GatewayBuilder color(Number hexColor) {
        // intValue() narrows wider numbers, so a long loses its high bits before the mask is
        // applied.
        return color(hexColor.intValue());
    }

    /**
     * The setColor overloads are plain aliases that forward to the matching color overload.
     */
    public GatewayBuilder setColor(int hexColor) {
        return color(hexColor);
    }

    public GatewayBuilder setColor(double hexColor) {
        return color(hexColor);
    }

    public GatewayBuilder setColor(Number hexColor) {
        return color(hexColor);
    }

    public GatewayBuilder addAttribute(Attribute attribute, Number value) {
        // Applies the attribute to the whole gateway with ADD_VALUE. The modifier reaches every
        // wave through globalModifiers.
        return addAttribute(attribute, value, AttributeOperation.addition);
    }

    public GatewayBuilder addAttribute(Attribute attribute, Number value, AttributeOperation operation) {
        this.globalModifiers.add(WaveBuilder.EntityModifierBuilder.createAttributeModifier(attribute, value, operation));
        return this;
    }

    public GatewayBuilder addEffect(MobEffect effect, Number amplifier) {
        // Defaults to chance 1.0, ambient false and visible true; the amplifier becomes a constant
        // step function.
        return addEffect(effect, amplifier, 1.0f, false, true);
    }

    public GatewayBuilder addEffect(MobEffect effect, Number amplifier, Number chance) {
        return addEffect(effect, amplifier, chance, false, true);
    }

    public GatewayBuilder addEffect(MobEffect effect, Number amplifier, Number chance, boolean ambient,
            boolean visible) {
        this.globalModifiers
            .add(WaveBuilder.EntityModifierBuilder.createEffectModifier(effect, amplifier, chance, ambient, visible));
        return this;
    }

    public GatewayBuilder addGearSet(String gearSetId) {
        this.globalModifiers.add(WaveBuilder.EntityModifierBuilder.createGearSetModifier(gearSetId));
        return this;
    }

    public GatewayBuilder addModifierJson(String modifierJson) {
        // The JSON is decoded right away, so malformed input throws here rather than at register.
        this.globalModifiers.add(parseWaveModifier(modifierJson));
        return this;
    }

    public GatewayBuilder setDescription(String description) {
        this.globalDescription = description;
        return this;
    }

    public GatewayBuilder setNbt(String nbtString) {
        // Replaces any earlier gateway NBT entirely; addNbt merges instead.
        this.globalNbt = parseNbt(nbtString);
        return this;
    }

    /**
     * Merges in place, and keys in the new tag overwrite existing ones. For example, {A:1}
     * followed by addNbt("{A:2,B:3}") leaves {A:2,B:3}.
     */
    public GatewayBuilder addNbt(String nbtString) {
        CompoundTag tag = parseNbt(nbtString);
        if (this.globalNbt == null) {
            this.globalNbt = tag;
        } else {
            this.globalNbt.merge(tag);
        }
        return this;
    }

    public GatewayBuilder finalizeSpawn(boolean finalizeSpawn) {
        // Stored as a Boolean so that unset can be told apart from an explicit false.
        this.globalFinalizeSpawn = finalizeSpawn;
        return this;
    }

    public GatewayBuilder entityTexture(String texturePath) {
        // Only the location is stored, and this method does not check that the texture exists.
        this.entityTexture = ResourceLocation.parse(texturePath);
        return this;
    }

    public GatewayBuilder bossBarTexture(String texturePath) {
        // Single-texture boss bar, using BossBarRenderConfig's shortest constructor.
        this.bossBarConfig = new BossBarRenderConfig(ResourceLocation.parse(texturePath));
        return this;
    }

    public GatewayBuilder bossBar(String texturePath, double bgU, double bgV, double fillU, double fillV,
            double barWidth, double barHeight, double texWidth, double texHeight) {
        // UV offsets are narrowed to float and sizes are truncated to int, so a barWidth of 182.7
        // becomes 182.
        this.bossBarConfig = new BossBarRenderConfig(ResourceLocation.parse(texturePath), (float) bgU, (float) bgV,
                (float) fillU, (float) fillV, (int) barWidth, (int) barHeight, (int) texWidth, (int) texHeight);
        return this;
    }

    public GatewayBuilder bossBar(String texturePath, String progressTexturePath) {
        // Background and progress textures are kept as two separate locations.
        this.bossBarConfig = new BossBarRenderConfig(ResourceLocation.parse(texturePath),
                ResourceLocation.parse(progressTexturePath));
        return this;
    }

    public GatewayBuilder bossBar(String texturePath, String progressTexturePath, double bgU, double bgV, double fillU,
            double fillV, double barWidth, double barHeight, double texWidth, double texHeight) {
        this.bossBarConfig = new BossBarRenderConfig(ResourceLocation.parse(texturePath),
                ResourceLocation.parse(progressTexturePath), (float) bgU, (float) bgV, (float) fillU, (float) fillV,
                (int) barWidth, (int) barHeight, (int) texWidth, (int) texHeight);
        return this;
    }

    public WaveBuilder addWave() {
        // The wave is added to the list before the global consumers run. Each modifyAllWaves
        // consumer changes it before it is returned, so settings made on it afterwards override
        // them.
        WaveBuilder builder = new WaveBuilder(this);
        this.waveBuilders.add(builder);
        for (Consumer<WaveBuilder> modifier : this.globalWaveModifiers) {
            modifier.accept(builder);
        }
        return builder;
    }

    public GatewayBuilder addWave(Consumer<WaveBuilder> consumer) {
        // addWave() runs the global consumers before this consumer, so the lambda's settings win
        // wherever both touch the same value.
        WaveBuilder builder = addWave();
        consumer.accept(builder);
        return this;
    }

    public GatewayBuilder modifyAllWaves(Consumer<WaveBuilder> consumer) {
        // Stored for future waves and also applied now to existing ones, so each wave receives it
        // exactly once.
        this.globalWaveModifiers.add(consumer);
        for (WaveBuilder builder : this.waveBuilders) {
            consumer.accept(builder);
        }
        return this;
    }

    public GatewayBuilder addReward(String itemId, int count) {
        // Item NBT is stored in the CUSTOM_DATA component; see createItemStack.
        this.rewards.add(new Reward.StackReward(createItemStack(itemId, count, null)));
        return this;
    }

    public GatewayBuilder addReward(String itemId, int count, String nbtString) {
        this.rewards.add(new Reward.StackReward(createItemStack(itemId, count, nbtString)));
        return this;
    }

    public GatewayBuilder addStackReward(String itemId, int count) {
        return addReward(itemId, count);
    }

    public GatewayBuilder addStackReward(String itemId, int count, String nbtString) {
        return addReward(itemId, count, nbtString);
    }

    public GatewayBuilder addStackListReward(List<ItemStack> stacks) {
        // List.copyOf takes a snapshot, so later changes to the caller's list are not seen; it
        // also rejects null elements.
        this.rewards.add(new Reward.StackListReward(List.copyOf(stacks)));
        return this;
    }

    /**
     * Accepts either a bare array or an object; createStackListReward supplies the type when it is
     * missing.
     */
    public GatewayBuilder addStackListReward(String stacksJson) {
        this.rewards.add(createStackListReward(stacksJson));
        return this;
    }

    public GatewayBuilder addRewardJson(String rewardJson) {
        this.rewards.add(parseReward(rewardJson));
        return this;
    }

    public GatewayBuilder addLootTableReward(String lootTableId, int rolls) {
        return addLootTableReward(lootTableId, rolls, null);
    }

    public GatewayBuilder addLootTableReward(String lootTableId, int rolls, String description) {
        // The description is null when this is called through the two-argument overload.
        this.rewards
            .add(new Reward.LootTableReward(ResourceLocation.parse(lootTableId), rolls, description));
        return this;
    }

    public GatewayBuilder addEntityLootReward(String entityId, int rolls) {
        return addEntityLootReward(entityId, null, rolls);
    }

    public GatewayBuilder addEntityLootReward(String entityId, String nbtString, int rolls) {
        // An unknown entity id throws in resolveEntityType, and a null or blank NBT string counts
        // as no NBT.
        this.rewards
            .add(new Reward.EntityLootReward(resolveEntityType(entityId), parseNullableNbt(nbtString), rolls));
        return this;
    }

    public GatewayBuilder addExperienceReward(int experience) {
        // An orb size of 0 is passed to ExperienceReward unchanged.
        return addExperienceReward(experience, 0);
    }

    public GatewayBuilder addExperienceReward(int experience, int orbSize) {
        this.rewards.add(new Reward.ExperienceReward(experience, orbSize));
        return this;
    }

    public GatewayBuilder addXpReward(int experience) {
        return addExperienceReward(experience);
    }

    public GatewayBuilder addXpReward(int experience, int orbSize) {
        return addExperienceReward(experience, orbSize);
    }

    public GatewayBuilder addCommandReward(String command, String description) {
        this.rewards.add(new Reward.CommandReward(command, description));
        return this;
    }

    public GatewayBuilder addSummonReward(String entityId, int count) {
        return addSummonReward(entityId, null, count);
    }

    public GatewayBuilder addSummonReward(String entityId, String nbtString, int count) {
        // The summoned entity has no description, no modifiers, finalizeSpawn set to true and the
        // given count.
        this.rewards.add(new Reward.SummonReward(createStandardWaveEntity(entityId, nbtString, count)));
        return this;
    }

    public GatewayBuilder addChancedReward(String rewardJson, double chance) {
        // The inner reward is decoded from JSON and the chance is narrowed to float.
        this.rewards.add(new Reward.ChancedReward(parseReward(rewardJson), (float) chance));
        return this;
    }

    public GatewayBuilder addApotheosisAffixReward(String rarityId) {
        // ApotheosisGatewayCompat creates the reward objects; these methods only add them to the
        // list.
        this.rewards.add(ApotheosisGatewayCompat.createAffixItemReward(rarityId));
        return this;
    }

    public GatewayBuilder addApotheosisAffixItemReward(String... rarityIds) {
        this.rewards.add(ApotheosisGatewayCompat.createAffixItemReward(rarityIds));
        return this;
    }

    public GatewayBuilder addApotheosisGemReward(String... purityIds) {
        this.rewards.add(ApotheosisGatewayCompat.createGemReward(purityIds));
        return this;
    }

    public GatewayBuilder addApotheosisTrueRandomGemReward(String... purityIds) {
        this.rewards.add(ApotheosisGatewayCompat.createTrueRandomGemReward(purityIds));
        return this;
    }

    public GatewayBuilder soundtrack(String soundId) {
        // Resolved immediately, so an unknown sound id throws at this call.
        this.soundtrack = resolveSound(soundId);
        return this;
    }

    public GatewayBuilder addEndlessModifier() {
        // Switches the kind to endless as a side effect. A later asNormalGateway() switches back,
        // and register then ignores the collected modifier builders.
        asEndlessGateway();
        // Adds a modifier with defaults: the after_wave mode JSON, zero time deltas, and no
        // entities, rewards or modifiers.
        this.endlessModifierBuilders.add(new EndlessModifierBuilder(this));
        return this;
    }

    public GatewayBuilder addEndlessModifier(Consumer<EndlessModifierBuilder> consumer) {
        asEndlessGateway();
        EndlessModifierBuilder builder = new EndlessModifierBuilder(this);
        // The consumer runs before the builder is added, so if the consumer throws, nothing is
        // added.
        consumer.accept(builder);
        this.endlessModifierBuilders.add(builder);
        return this;
    }

    public GatewayBuilder addFailureJson(String failureJson) {
        this.failures.add(parseFailure(failureJson));
        return this;
    }

    public GatewayBuilder addCommandFailure(String command, String description) {
        this.failures.add(new Failure.CommandFailure(command, description));
        return this;
    }

    public GatewayBuilder addSummonFailure(String entityId, int count) {
        return addSummonFailure(entityId, null, count);
    }

    public GatewayBuilder addSummonFailure(String entityId, String nbtString, int count) {
        this.failures.add(new Failure.SummonFailure(createStandardWaveEntity(entityId, nbtString, count)));
        return this;
    }

    public GatewayBuilder addExplosionFailure(double strength, boolean fire, boolean blockDamage) {
        this.failures.add(new Failure.ExplosionFailure((float) strength, fire, blockDamage));
        return this;
    }

    public GatewayBuilder addMobEffectFailure(MobEffect effect, int duration) {
        return addMobEffectFailure(effect, duration, 0);
    }

    public GatewayBuilder addMobEffectFailure(MobEffect effect, int duration, int amplifier) {
        // Null is rejected up front with a clear message, before a holder is made.
        if (effect == null) {
            throw new IllegalArgumentException("Effect cannot be null");
        }
        // Duration and amplifier are passed as given; the two-argument overload uses amplifier 0.
        this.failures.add(new Failure.MobEffectFailure(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), duration,
                amplifier));
        return this;
    }

    public GatewayBuilder addChancedFailure(String failureJson, double chance) {
        this.failures.add(new Failure.ChancedFailure(parseFailure(failureJson), (float) chance));
        return this;
    }

    public GatewayBuilder spawnAlgorithm(String algorithm) {
        // Only "inward_spiral", matched without regard to case, picks the spiral. Every other
        // string, typos included, silently selects OPEN_FIELD.
        this.spawnAlgo = "inward_spiral".equalsIgnoreCase(algorithm) ? SpawnAlgorithms.INWARD_SPIRAL
                : SpawnAlgorithms.OPEN_FIELD;
        return this;
    }

    public GatewayBuilder rules(GateRules rules) {
        // Null is rejected because every later rule setter reads its other fields from the current
        // value.
        if (rules == null) {
            throw new IllegalArgumentException("Rules cannot be null");
        }
        this.rules = rules;
        return this;
    }

    public GatewayBuilder rules(double spawnRange, double leashRange, boolean allowDiscarding, boolean allowDimChange,
            boolean playerDamageOnly, boolean removeMobsOnFailure, boolean failOnOutOfBounds, double spacing,
            double followRangeBoost, double defaultDropChance) {
        this.rules = createRules(spawnRange, leashRange, allowDiscarding, allowDimChange, playerDamageOnly,
                removeMobsOnFailure, failOnOutOfBounds, spacing, followRangeBoost, defaultDropChance);
        return this;
    }

    public GatewayBuilder rules(double spawnRange, double leashRange, boolean allowDiscarding, boolean allowDimChange,
            boolean playerDamageOnly, boolean removeMobsOnFailure, boolean failOnOutOfBounds, double spacing,
            double followRangeBoost, double defaultDropChance, boolean requiresNearbyPlayer, int lives) {
        // The only overload that sets all twelve fields directly, including the nearby-player flag
        // and lives; the drop chance is narrowed to float.
        this.rules = new GateRules(spawnRange, leashRange, allowDiscarding, allowDimChange, playerDamageOnly,
                removeMobsOnFailure, failOnOutOfBounds, spacing, followRangeBoost, (float) defaultDropChance,
                requiresNearbyPlayer, lives);
        return this;
    }

    public GatewayBuilder spawnRange(double spawnRange) {
        // The other nine fields are copied from the current rules, and createRules carries
        // requiresNearbyPlayer and lives over.
        this.rules = createRules(spawnRange, this.rules.leashRange(), this.rules.allowDiscarding(),
                this.rules.allowDimChange(), this.rules.playerDamageOnly(), this.rules.removeOnFailure(),
                this.rules.failOnOutOfBounds(), this.rules.spacing(), this.rules.followRangeBoost(),
                this.rules.defaultDropChance());
        return this;
    }

    public GatewayBuilder leashRange(double leashRange) {
        this.rules = createRules(this.rules.spawnRange(), leashRange, this.rules.allowDiscarding(),
                this.rules.allowDimChange(), this.rules.playerDamageOnly(), this.rules.removeOnFailure(),
                this.rules.failOnOutOfBounds(), this.rules.spacing(), this.rules.followRangeBoost(),
                this.rules.defaultDropChance());
        return this;
    }

    public GatewayBuilder allowDiscarding(boolean allowDiscarding) {
        this.rules = createRules(this.rules.spawnRange(), this.rules.leashRange(), allowDiscarding,
                this.rules.allowDimChange(), this.rules.playerDamageOnly(), this.rules.removeOnFailure(),
                this.rules.failOnOutOfBounds(), this.rules.spacing(), this.rules.followRangeBoost(),
                this.rules.defaultDropChance());
        return this;
    }

    public GatewayBuilder allowDimChange(boolean allowDimChange) {
        this.rules = createRules(this.rules.spawnRange(), this.rules.leashRange(), this.rules.allowDiscarding(),
                allowDimChange, this.rules.playerDamageOnly(), this.rules.removeOnFailure(),
                this.rules.failOnOutOfBounds(), this.rules.spacing(), this.rules.followRangeBoost(),
                this.rules.defaultDropChance());
        return this;
    }

    public GatewayBuilder playerDamageOnly(boolean playerDamageOnly) {
        this.rules = createRules(this.rules.spawnRange(), this.rules.leashRange(), this.rules.allowDiscarding(),
                this.rules.allowDimChange(), playerDamageOnly, this.rules.removeOnFailure(),
                this.rules.failOnOutOfBounds(), this.rules.spacing(), this.rules.followRangeBoost(),
                this.rules.defaultDropChance());
        return this;
    }

    public GatewayBuilder removeMobsOnFailure(boolean removeMobsOnFailure) {
        this.rules = createRules(this.rules.spawnRange(), this.rules.leashRange(), this.rules.allowDiscarding(),
                this.rules.allowDimChange(), this.rules.playerDamageOnly(), removeMobsOnFailure,
                this.rules.failOnOutOfBounds(), this.rules.spacing(), this.rules.followRangeBoost(),
                this.rules.defaultDropChance());
        return this;
    }

    public GatewayBuilder removeOnFailure(boolean removeOnFailure) {
        // Alias for removeMobsOnFailure; the rule field itself is named removeOnFailure.
        return removeMobsOnFailure(removeOnFailure);
    }

    public GatewayBuilder failOnOutOfBounds(boolean failOnOutOfBounds) {
        this.rules = createRules(this.rules.spawnRange(), this.rules.leashRange(), this.rules.allowDiscarding(),
                this.rules.allowDimChange(), this.rules.playerDamageOnly(), this.rules.removeOnFailure(),
                failOnOutOfBounds, this.rules.spacing(), this.rules.followRangeBoost(),
                this.rules.defaultDropChance());
        return this;
    }

    public GatewayBuilder spacing(double spacing) {
        this.rules = createRules(this.rules.spawnRange(), this.rules.leashRange(), this.rules.allowDiscarding(),
                this.rules.allowDimChange(), this.rules.playerDamageOnly(), this.rules.removeOnFailure(),
                this.rules.failOnOutOfBounds(), spacing, this.rules.followRangeBoost(),
                this.rules.defaultDropChance());
        return this;
    }

    public GatewayBuilder followRangeBoost(double followRangeBoost) {
        this.rules = createRules(this.rules.spawnRange(), this.rules.leashRange(), this.rules.allowDiscarding(),
                this.rules.allowDimChange(), this.rules.playerDamageOnly(), this.rules.removeOnFailure(),
                this.rules.failOnOutOfBounds(), this.rules.spacing(), followRangeBoost,
                this.rules.defaultDropChance());
        return this;
    }

    public GatewayBuilder defaultDropChance(double defaultDropChance) {
        this.rules = createRules(this.rules.spawnRange(), this.rules.leashRange(), this.rules.allowDiscarding(),
                this.rules.allowDimChange(), this.rules.playerDamageOnly(), this.rules.removeOnFailure(),
                this.rules.failOnOutOfBounds(), this.rules.spacing(), this.rules.followRangeBoost(), defaultDropChance);
        return this;
    }

    public GatewayBuilder requiresNearbyPlayer(boolean requiresNearbyPlayer) {
        // Uses the full constructor because createRules always takes this value from the current
        // rules and would ignore a new one.
        this.rules = new GateRules(this.rules.spawnRange(), this.rules.leashRange(), this.rules.allowDiscarding(),
                this.rules.allowDimChange(), this.rules.playerDamageOnly(), this.rules.removeOnFailure(),
                this.rules.failOnOutOfBounds(), this.rules.spacing(), this.rules.followRangeBoost(),
                this.rules.defaultDropChance(), requiresNearbyPlayer, this.rules.lives());
        return this;
    }

    public GatewayBuilder lives(int lives) {
        // Uses the same full-constructor path as requiresNearbyPlayer, so lives is not overwritten
        // by the current value.
        this.rules = new GateRules(this.rules.spawnRange(), this.rules.leashRange(), this.rules.allowDiscarding(),
                this.rules.allowDimChange(), this.rules.playerDamageOnly(), this.rules.removeOnFailure(),
                this.rules.failOnOutOfBounds(), this.rules.spacing(), this.rules.followRangeBoost(),
                this.rules.defaultDropChance(), this.rules.requiresNearbyPlayer(), lives);
        return this;
    }

    public GatewayBuilder bossEvent(String mode, boolean fog) {
        // The mode name goes through parseBossEventMode, so an unknown mode throws before the
        // settings change.
        this.bossSettings = new BossEventSettings(parseBossEventMode(mode), fog);
        return this;
    }

    public GatewayBuilder bossEventMode(String mode) {
        this.bossSettings = new BossEventSettings(parseBossEventMode(mode), this.bossSettings.fog());
        return this;
    }

    public GatewayBuilder bossEventFog(boolean fog) {
        this.bossSettings = new BossEventSettings(this.bossSettings.mode(), fog);
        return this;
    }

    public GatewayBuilder bossEventAsBar() {
        // Both shortcuts pass canonical names that parseBossEventMode accepts, keeping the current
        // fog flag.
        return bossEventMode("boss_bar");
    }

    public GatewayBuilder bossEventAsNamePlate() {
        return bossEventMode("name_plate");
    }

    private GateRules createRules(double spawnRange, double leashRange, boolean allowDiscarding, boolean allowDimChange,
            boolean playerDamageOnly, boolean removeOnFailure, boolean failOnOutOfBounds, double spacing,
            double followRangeBoost, double defaultDropChance) {
        // Shared by the ten-argument setters. The last two fields always come from the current
        // rules, and defaultDropChance is narrowed to float.
        return new GateRules(spawnRange, leashRange, allowDiscarding, allowDimChange, playerDamageOnly, removeOnFailure,
                failOnOutOfBounds, spacing, followRangeBoost, (float) defaultDropChance, this.rules.requiresNearbyPlayer(),
                this.rules.lives());
    }

    /**
     * 检查网关是否已注册
     */
    public boolean exists() {
        // Reports whether the registry currently binds a value to the id, which also works for
        // builders made by custom().
        DynamicHolder<Gateway> holder = GatewayRegistry.INSTANCE.holder(gatewayId);
        return holder.isBound();
    }

    /**
     * 注册网关（仅用于自定义网关）
     */
    public GatewayBuilder register() {
        // Spawn builders from create() cannot define a gateway.
        if (!this.isCustom) {
            throw new IllegalStateException("Cannot register a non-custom gateway. Use GatewayBuilder.custom() instead.");
        }

        List<Wave> waves = new ArrayList<>();
        // Every wave is built before the empty check. Building reads the current gateway-wide NBT,
        // description, finalize flag and modifiers, so those setters apply whenever they were
        // called before register.
        for (WaveBuilder wb : this.waveBuilders) {
            waves.add(wb.build());
        }
        if (waves.isEmpty()) {
            throw new IllegalStateException("Gateway must have at least one wave!");
        }

        Gateway gateway;
        // Endless gateways get only waves.get(0) as their base wave, plus the built modifiers; any
        // later waves are built but not passed.
        if (this.gatewayKind == GatewayKind.endless) {
            List<EndlessModifier> builtModifiers = new ArrayList<>();
            for (EndlessModifierBuilder builder : this.endlessModifierBuilders) {
                // Each application mode JSON is decoded here, so a malformed one throws at
                // register.
                builtModifiers.add(builder.build());
            }
            gateway = new EndlessGateway(
                this.size,
                this.color,
                waves.get(0),
                builtModifiers,
                this.failures,
                this.spawnAlgo,
                this.rules,
                this.bossSettings,
                soundtrackOrDefault());
        } else if (this.gatewayKind == GatewayKind.apotheosis_tiered) {
            // The tiered form is encoded to JSON and decoded through the registry; see
            // createApotheosisTieredGateway.
            gateway = createApotheosisTieredGateway(waves);
        } else {
            gateway = new NormalGateway(
                this.size,
                this.color,
                waves,
                this.rewards,
                this.failures,
                this.spawnAlgo,
                this.rules,
                this.bossSettings);
        }

        // Name, tooltip and pearl visibility are passed alongside the built gateway.
        DynamicGatewayManager.register(
            this.gatewayId,
            gateway,
            this.customName,
            this.tooltipKey,
            this.tooltipText,
            this.hidePearlInCreativeTab);
        // Render data is stored only when a texture or a boss bar was configured, so plain
        // gateways add nothing to the texture manager.
        if (this.entityTexture != null || this.bossBarConfig != null) {
            GatewayCustomTextureManager.INSTANCE.setTextureData(
                this.gatewayId,
                new GatewayRenderData(this.entityTexture, this.bossBarConfig));
        }

        return this;
    }

    /**
     * 在指定世界生成网关
     */
    public GatewayEntity spawn(Level level) {
        // Client-side or other non-server levels return null without spawning anything.
        if (!(level instanceof ServerLevel serverLevel)) return null;
        
        try {
            DynamicHolder<Gateway> holder = GatewayRegistry.INSTANCE.holder(this.gatewayId);
            // An unregistered id returns null rather than throwing.
            if (!holder.isBound()) {
                return null;
            }
            
            Gateway gate = holder.get();
            Player summonerPlayer = this.summoner;
            // Fallback order is the explicit summoner, then the nearest player within 50 blocks of
            // the spawn point, then the level's fake player, so createEntity always receives a
            // player.
            if (summonerPlayer == null) {
                summonerPlayer = serverLevel.getNearestPlayer(x, y, z, 50, false);
                if (summonerPlayer == null) {
                    summonerPlayer = FakePlayerFactory.getMinecraft(serverLevel);
                }
            }
            
            GatewayEntity entity = gate.createEntity(level, summonerPlayer);
            // Overrides whatever position createEntity chose.
            entity.setPos(x, y, z);
            
            // 设置名称
            if (customName != null && !customName.isEmpty()) {
                entity.setCustomName(Component.literal(customName));
            }
            
            // 最多上移4格以避开碰撞
            for (int yAdjust = 0; yAdjust < 4; yAdjust++) {
                if (level.noCollision(entity)) break;
                entity.setPos(entity.getX(), entity.getY() + 1, entity.getZ());
            }
            // If it still collides at y+4, the entity is dropped without ever being added to the
            // level.
            if (!level.noCollision(entity)) return null;

            level.addFreshEntity(entity);
            // Called only after the entity has been added to the level.
            entity.onGateCreated();

            return entity;
        } catch (Exception e) {
            // Any exception is printed and null is returned, so callers must check the result for
            // null in every failure case.
            e.printStackTrace();
            return null;
        }
    }

    public ResourceLocation getGatewayId() {
        return this.gatewayId;
    }

    /**
     * 波次构建器
     */
    public static class WaveBuilder {
        /**
         * Back-reference used for chaining and for reading gateway-wide settings when the wave is
         * built.
         */
        private final GatewayBuilder parent;
        /**
         * Entities from addEntity, built later with merged NBT and description. customEntities
         * holds finished WaveEntity objects that are used as they are.
         */
        private final List<EntityConfig> entities = new ArrayList<>();
        private final List<WaveEntity> customEntities = new ArrayList<>();
        private final List<WaveModifier> modifiers = new ArrayList<>();
        /**
         * Per-wave rewards, kept separate from the gateway-level list.
         */
        private final List<Reward> rewards = new ArrayList<>();
        private int maxWaveTime = 1200; // default 60 seconds
        private int setupTime = 60;     // default 3 seconds

        WaveBuilder(GatewayBuilder parent) {
            this.parent = parent;
        }

        public WaveEntityBuilder addEntity(String entityId, int count) {
            // The registry is a defaulted one: an id it doesn't hold looks up as the default type, so it is refused.
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(entityId));
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.parse(entityId))) {
                throw new IllegalArgumentException("Unknown entity type: " + entityId);
            }

            // The returned WaveEntityBuilder edits this same config object, so its modify calls
            // affect only this entity.
            EntityConfig entity = new EntityConfig(type, count);
            this.entities.add(entity);
            return new WaveEntityBuilder(this, entity);
        }

        public WaveBuilder addEntityJson(String entityJson) {
            // Decoded now. Gateway-wide NBT, description and finalize setting are not applied to
            // it.
            this.customEntities.add(parseWaveEntity(entityJson));
            return this;
        }

        public WaveBuilder addApotheosisBoss() {
            this.customEntities.add(ApotheosisGatewayCompat.createBossWaveEntity());
            return this;
        }

        public WaveBuilder addApotheosisBoss(String bossId) {
            this.customEntities.add(ApotheosisGatewayCompat.createBossWaveEntity(bossId));
            return this;
        }

        public WaveBuilder addApotheosisInvader(String invaderId, int count) {
            this.customEntities.add(ApotheosisGatewayCompat.createInvaderWaveEntity(invaderId, count, null));
            return this;
        }

        public WaveBuilder addApotheosisInvader(String invaderId, int count, String description) {
            this.customEntities.add(ApotheosisGatewayCompat.createInvaderWaveEntity(invaderId, count, description));
            return this;
        }

        public WaveBuilder addApotheosisTrueRandomInvader(int count) {
            this.customEntities.add(ApotheosisGatewayCompat.createTrueRandomInvaderWaveEntity(count, null));
            return this;
        }

        public WaveBuilder addApotheosisTrueRandomInvader(int count, String description) {
            this.customEntities.add(ApotheosisGatewayCompat.createTrueRandomInvaderWaveEntity(count, description));
            return this;
        }

        public WaveBuilder addApotheosisElite(String eliteId, String entityId) {
            return addApotheosisElite(eliteId, entityId, null, 1);
        }

        public WaveBuilder addApotheosisElite(String eliteId, String entityId, String description, int count) {
            // Builds the standard entity JSON, and parse normalizes the id. For example, "zombie"
            // with count 2 gives
            // {"type":"gateways:standard","entity":"minecraft:zombie","count":2}; an invalid id
            // throws before any JSON is made.
            String baseEntityJson = "{\"type\":\"gateways:standard\",\"entity\":\"" + ResourceLocation.parse(entityId) + "\",\"count\":" + count + "}";
            this.customEntities.add(ApotheosisGatewayCompat.createEliteWaveEntity(eliteId, baseEntityJson, description));
            return this;
        }

        public WaveBuilder addAttribute(Attribute attribute, Number value) {
            return addAttribute(attribute, value, AttributeOperation.addition);
        }

        public WaveBuilder addAttribute(Attribute attribute, Number value, AttributeOperation operation) {
            // Wave-level modifiers come after the gateway-wide ones in the built wave.
            this.modifiers.add(
                EntityModifierBuilder
                    .createAttributeModifier(attribute, value, operation));
            return this;
        }

        public WaveBuilder addEffect(MobEffect effect, Number amplifier) {
            return addEffect(effect, amplifier, 1.0f, false, true);
        }

        public WaveBuilder addEffect(MobEffect effect, Number amplifier, Number chance) {
            return addEffect(effect, amplifier, chance, false, true);
        }

        public WaveBuilder addEffect(MobEffect effect, Number amplifier, Number chance, boolean ambient,
                boolean visible) {
            this.modifiers
                .add(EntityModifierBuilder.createEffectModifier(effect, amplifier, chance, ambient, visible));
            return this;
        }

        public WaveBuilder addGearSet(String gearSetId) {
            this.modifiers
                .add(EntityModifierBuilder.createGearSetModifier(gearSetId));
            return this;
        }

        public WaveBuilder addModifierJson(String modifierJson) {
            this.modifiers.add(parseWaveModifier(modifierJson));
            return this;
        }

        public WaveBuilder addApotheosisAffixModifier(float affixChance, String... rarityIds) {
            this.modifiers.add(ApotheosisGatewayCompat.createAffixWaveModifier(affixChance, rarityIds));
            return this;
        }

        public WaveBuilder addApotheosisPassenger(String passengerEntityJson) {
            this.modifiers.add(ApotheosisGatewayCompat.createPassengerWaveModifier(passengerEntityJson));
            return this;
        }

        public WaveBuilder maxTime(int ticks) {
            // The value is stored as given, with no range check.
            this.maxWaveTime = ticks;
            return this;
        }

        public WaveBuilder setupTime(int ticks) {
            this.setupTime = ticks;
            return this;
        }

        public WaveBuilder addReward(String itemId, int count) {
            this.rewards.add(new Reward.StackReward(createItemStack(itemId, count, null)));
            return this;
        }

        public WaveBuilder addReward(String itemId, int count, String nbtString) {
            this.rewards.add(new Reward.StackReward(createItemStack(itemId, count, nbtString)));
            return this;
        }

        public WaveBuilder addStackReward(String itemId, int count) {
            return addReward(itemId, count);
        }

        public WaveBuilder addStackReward(String itemId, int count, String nbtString) {
            return addReward(itemId, count, nbtString);
        }

        public WaveBuilder addStackListReward(List<ItemStack> stacks) {
            this.rewards.add(new Reward.StackListReward(List.copyOf(stacks)));
            return this;
        }

        public WaveBuilder addStackListReward(String stacksJson) {
            this.rewards.add(createStackListReward(stacksJson));
            return this;
        }

        public WaveBuilder addRewardJson(String rewardJson) {
            this.rewards.add(parseReward(rewardJson));
            return this;
        }

        public WaveBuilder addLootTableReward(String lootTableId, int rolls) {
            return addLootTableReward(lootTableId, rolls, null);
        }

        public WaveBuilder addLootTableReward(String lootTableId, int rolls, String description) {
            this.rewards
                .add(new Reward.LootTableReward(ResourceLocation.parse(lootTableId), rolls, description));
            return this;
        }

        public WaveBuilder addEntityLootReward(String entityId, int rolls) {
            return addEntityLootReward(entityId, null, rolls);
        }

        public WaveBuilder addEntityLootReward(String entityId, String nbtString, int rolls) {
            this.rewards
                .add(new Reward.EntityLootReward(resolveEntityType(entityId), parseNullableNbt(nbtString), rolls));
            return this;
        }

        public WaveBuilder addExperienceReward(int experience) {
            return addExperienceReward(experience, 0);
        }

        public WaveBuilder addExperienceReward(int experience, int orbSize) {
            this.rewards.add(new Reward.ExperienceReward(experience, orbSize));
            return this;
        }

        public WaveBuilder addXpReward(int experience) {
            return addExperienceReward(experience);
        }

        public WaveBuilder addXpReward(int experience, int orbSize) {
            return addExperienceReward(experience, orbSize);
        }

        public WaveBuilder addCommandReward(String command, String description) {
            this.rewards.add(new Reward.CommandReward(command, description));
            return this;
        }

        public WaveBuilder addSummonReward(String entityId, int count) {
            return addSummonReward(entityId, null, count);
        }

        public WaveBuilder addSummonReward(String entityId, String nbtString, int count) {
            this.rewards.add(new Reward.SummonReward(createStandardWaveEntity(entityId, nbtString, count)));
            return this;
        }

        public WaveBuilder addChancedReward(String rewardJson, double chance) {
            this.rewards.add(new Reward.ChancedReward(parseReward(rewardJson), (float) chance));
            return this;
        }

        public WaveBuilder addApotheosisAffixReward(String rarityId) {
            this.rewards.add(ApotheosisGatewayCompat.createAffixItemReward(rarityId));
            return this;
        }

        public WaveBuilder addApotheosisAffixItemReward(String... rarityIds) {
            this.rewards.add(ApotheosisGatewayCompat.createAffixItemReward(rarityIds));
            return this;
        }

        public WaveBuilder addApotheosisGemReward(String... purityIds) {
            this.rewards.add(ApotheosisGatewayCompat.createGemReward(purityIds));
            return this;
        }

        public WaveBuilder addApotheosisTrueRandomGemReward(String... purityIds) {
            this.rewards.add(ApotheosisGatewayCompat.createTrueRandomGemReward(purityIds));
            return this;
        }

        public GatewayBuilder buildWave() {
            // Only for chaining: addWave already put the wave in the parent's list.
            return this.parent;
        }

        Wave build() {
            // Gateway modifiers come first, then this wave's, in a new list so the parent's list
            // is not changed.
            List<WaveModifier> builtModifiers = new ArrayList<>(this.parent.globalModifiers);
            builtModifiers.addAll(this.modifiers);

            List<WaveEntity> builtEntities = new ArrayList<>();
            // Entities from addEntity come first and custom ones second, whatever order the calls
            // were made in.
            for (EntityConfig entity : this.entities) {
                builtEntities.add(entity.build(this.parent));
            }
            builtEntities.addAll(this.customEntities);

            return new Wave(builtEntities, builtModifiers, this.rewards, this.maxWaveTime, this.setupTime);
        }

        /**
         * Mutable per-entity settings from addEntity, turned into a StandardWaveEntity at register
         * time.
         */
        private static class EntityConfig {
            private final EntityType<?> type;
            private final int count;
            private final List<WaveModifier> modifiers = new ArrayList<>();
            private String description;
            private CompoundTag nbt;
            @Nullable
            private Boolean finalizeSpawn;

            private EntityConfig(EntityType<?> type, int count) {
                this.type = type;
                this.count = count;
            }

            private WaveEntity build(GatewayBuilder gateway) {
                // Entity NBT wins over gateway NBT key by key. A gateway tag {Glowing:1b} and an
                // entity tag {Silent:1b} yield both keys.
                CompoundTag builtNbt = mergeNbt(gateway.globalNbt, this.nbt);
                // Uses the entity description first, then the gateway one, and otherwise leaves it
                // empty.
                String builtDescription = this.description != null ? this.description : gateway.globalDescription;
                // Three-level fallback: the entity's own value, then the gateway's, then true.
                boolean builtFinalizeSpawn = this.finalizeSpawn != null
                    ? this.finalizeSpawn
                    : gateway.globalFinalizeSpawn != null ? gateway.globalFinalizeSpawn : true;

                return new StandardWaveEntity(
                    this.type,
                    Optional.ofNullable(builtDescription),
                    Optional.ofNullable(builtNbt),
                    List.copyOf(this.modifiers),
                    builtFinalizeSpawn,
                    this.count);
            }
        }

        /**
         * Returned by addEntity so the next call can target the entity just added.
         */
        public static class WaveEntityBuilder {
            private final WaveBuilder parent;
            private final EntityConfig entity;

            private WaveEntityBuilder(WaveBuilder parent, EntityConfig entity) {
                this.parent = parent;
                this.entity = entity;
            }

            /**
             * The only method here. It passes in a modifier builder bound to this entity and
             * returns the wave builder so the chain can continue.
             */
            public WaveBuilder modify(Consumer<EntityModifierBuilder> consumer) {
                consumer.accept(new EntityModifierBuilder(this.entity));
                return this.parent;
            }
        }

        /**
         * Instance methods edit one EntityConfig. The static create methods are shared with the
         * gateway and wave builders for their own modifier lists.
         */
        public static class EntityModifierBuilder {
            private final EntityConfig entity;

            private EntityModifierBuilder(EntityConfig entity) {
                this.entity = entity;
            }

            public EntityModifierBuilder addAttribute(Attribute attribute, Number value) {
                return addAttribute(attribute, value, AttributeOperation.addition);
            }

            public EntityModifierBuilder addAttribute(Attribute attribute, Number value, AttributeOperation operation) {
                this.entity.modifiers.add(createAttributeModifier(attribute, value, operation));
                return this;
            }

            public EntityModifierBuilder addEffect(MobEffect effect, Number amplifier) {
                return addEffect(effect, amplifier, 1.0f, false, true);
            }

            public EntityModifierBuilder addEffect(MobEffect effect, Number amplifier, Number chance) {
                return addEffect(effect, amplifier, chance, false, true);
            }

            public EntityModifierBuilder addEffect(MobEffect effect, Number amplifier, Number chance,
                    boolean ambient, boolean visible) {
                this.entity.modifiers.add(createEffectModifier(effect, amplifier, chance, ambient, visible));
                return this;
            }

            public EntityModifierBuilder addGearSet(String gearSetId) {
                this.entity.modifiers.add(createGearSetModifier(gearSetId));
                return this;
            }

            public EntityModifierBuilder addModifierJson(String modifierJson) {
                this.entity.modifiers.add(parseWaveModifier(modifierJson));
                return this;
            }

            public EntityModifierBuilder setDescription(String description) {
                this.entity.description = description;
                return this;
            }

            public EntityModifierBuilder setNbt(String nbtString) {
                // Replaces this entity's NBT; addNbt merges into it instead.
                this.entity.nbt = parseNbt(nbtString);
                return this;
            }

            public EntityModifierBuilder addNbt(String nbtString) {
                CompoundTag tag = parseNbt(nbtString);
                if (this.entity.nbt == null) {
                    this.entity.nbt = tag;
                } else {
                    this.entity.nbt.merge(tag);
                }
                return this;
            }

            public EntityModifierBuilder finalizeSpawn(boolean finalizeSpawn) {
                this.entity.finalizeSpawn = finalizeSpawn;
                return this;
            }

            private static AttributeModifier.Operation parseAttributeOperation(AttributeOperation operation) {
                // Null falls back to ADD_VALUE, the same operation the two-argument overloads
                // pass.
                if (operation == null) {
                    return AttributeModifier.Operation.ADD_VALUE;
                }
                return switch (operation) {
                case addition -> AttributeModifier.Operation.ADD_VALUE;
                case multiply_base -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
                case multiply_total -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
                };
            }

            public static WaveModifier.AttributeModifier createAttributeModifier(Attribute attribute, Number value,
                    AttributeOperation operation) {
                if (attribute == null) {
                    throw new IllegalArgumentException("Attribute cannot be null");
                }
                // The value is narrowed with floatValue and wrapped in StepFunction.constant as
                // one fixed amount, so 50 becomes 50.0f.
                AttributeModifier.Operation op = parseAttributeOperation(operation);
                return new WaveModifier.AttributeModifier(
                    new RandomAttributeModifier(
                        BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute),
                        op,
                        StepFunction.constant(value.floatValue())));
            }

            public static WaveModifier.EffectModifier createEffectModifier(MobEffect effect, Number amplifier,
                    Number chance, boolean ambient, boolean visible) {
                if (effect == null) {
                    throw new IllegalArgumentException("Effect cannot be null");
                }
                // Chance and amplifier are both narrowed to float, and the amplifier is wrapped in
                // a constant step function.
                return new WaveModifier.EffectModifier(
                    new ChancedEffectInstance(
                        chance.floatValue(),
                        BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect),
                        StepFunction.constant(amplifier.floatValue()),
                        ambient,
                        visible));
            }

            public static WaveModifier.GearSetModifier createGearSetModifier(String gearSetId) {
                // Only the id is parsed here; this method makes no existence check.
                return WaveModifier.GearSetModifier.create(ResourceLocation.parse(gearSetId));
            }
        }
    }

    private static CompoundTag parseNbt(String nbtString) {
        try {
            // Any parser failure is rewrapped together with the offending string, so errors show
            // exactly what was passed.
            return TagParser.parseTag(nbtString);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid entity NBT: " + nbtString, e);
        }
    }

    @Nullable
    private static CompoundTag parseNullableNbt(@Nullable String nbtString) {
        // Null, empty or whitespace-only input means no NBT, not a parse error.
        return nbtString == null || nbtString.isBlank() ? null : parseNbt(nbtString);
    }

    private static ItemStack createItemStack(String itemId, int count, @Nullable String nbtString) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId)));
        // The count is set after construction, so any int is stored as given.
        stack.setCount(count);
        CompoundTag tag = parseNullableNbt(nbtString);
        if (tag != null) {
            // The NBT is stored as the CUSTOM_DATA component only; no other item components are
            // set from it.
            stack.set(
                DataComponents.CUSTOM_DATA,
                CustomData.of(tag));
        }
        return stack;
    }

    private static Reward createStackListReward(String stacksJson) {
        // Gson parse errors propagate unchanged.
        JsonElement json = JsonParser.parseString(stacksJson);
        JsonObject rewardJson;
        if (json.isJsonArray()) {
            // A bare array such as [...] becomes {"type":"gateways:stack_list","stacks":[...]}
            // before decoding.
            rewardJson = new JsonObject();
            rewardJson.addProperty("type", "gateways:stack_list");
            rewardJson.add("stacks", json);
        } else if (json.isJsonObject()) {
            rewardJson = json.getAsJsonObject();
            // An explicit type is kept, so the object form can name another reward type.
            if (!rewardJson.has("type")) {
                rewardJson.addProperty("type", "gateways:stack_list");
            }
        } else {
            // Primitives and JSON null are rejected.
            throw new IllegalArgumentException("无法解码Gateways物品列表奖励JSON。");
        }
        return parseReward(rewardJson);
    }

    private static BossEventSettings.Mode parseBossEventMode(String mode) {
        // Matching ignores case and accepts aliases, so "BossBar" gives BOSS_BAR and "Name" gives
        // NAME_PLATE.
        return switch (mode.toLowerCase()) {
        case "boss_bar", "bar", "bossbar" -> BossEventSettings.Mode.BOSS_BAR;
        case "name_plate", "nameplate", "name" -> BossEventSettings.Mode.NAME_PLATE;
        default -> throw new IllegalArgumentException("Unknown boss event mode: " + mode);
        };
    }

    /**
     * Throws when the registry doesn't hold the id (its lookup would give the default type).
     */
    private static EntityType<?> resolveEntityType(String entityId) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(entityId));
        // The id is parsed again for the check, and a parse failure throws before either lookup
        // matters.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.parse(entityId))) {
            throw new IllegalArgumentException("Unknown entity type: " + entityId);
        }
        return type;
    }

    private static WaveEntity createStandardWaveEntity(String entityId, @Nullable String nbtString, int count) {
        // Entity with no description, no modifiers and finalizeSpawn true; used by the summon
        // rewards and summon failures.
        return new StandardWaveEntity(resolveEntityType(entityId), Optional.empty(), Optional.ofNullable(parseNullableNbt(nbtString)), List.of(), true, count);
    }

    private static Reward parseReward(String rewardJson) {
        return parseReward(JsonParser.parseString(rewardJson));
    }

    private static Reward parseReward(JsonElement json) {
        // The error callback throws on the first error, so a partial result is never returned.
        // orElseThrow covers an empty result that came with no reported error.
        return Reward.CODEC.parse(JsonOps.INSTANCE, json).resultOrPartial(error -> {
            throw new IllegalArgumentException(error);
        }).orElseThrow(() -> new IllegalArgumentException("无法解码Gateways奖励JSON。"));
    }

    private static Failure parseFailure(String failureJson) {
        JsonElement json = JsonParser.parseString(failureJson);
        // Same decode-or-throw pattern as parseReward, applied to Failure.CODEC.
        return Failure.CODEC.parse(JsonOps.INSTANCE, json).resultOrPartial(error -> {
            throw new IllegalArgumentException(error);
        }).orElseThrow(() -> new IllegalArgumentException("无法解码Gateways失败惩罚JSON。"));
    }

    private static WaveEntity parseWaveEntity(String entityJson) {
        JsonElement json = JsonParser.parseString(entityJson);
        return WaveEntity.CODEC.parse(JsonOps.INSTANCE, json).resultOrPartial(error -> {
            throw new IllegalArgumentException(error);
        }).orElseThrow(() -> new IllegalArgumentException("无法解码Gateways波次实体JSON。"));
    }

    private static WaveModifier parseWaveModifier(String modifierJson) {
        JsonElement json = JsonParser.parseString(modifierJson);
        return WaveModifier.CODEC.parse(JsonOps.INSTANCE, json).resultOrPartial(error -> {
            throw new IllegalArgumentException(error);
        }).orElseThrow(() -> new IllegalArgumentException("无法解码Gateways波次修饰器JSON。"));
    }

    @Nullable
    private static CompoundTag mergeNbt(@Nullable CompoundTag base, @Nullable CompoundTag override) {
        // Returns null only when both are null, so entities without any NBT get an empty Optional
        // rather than an empty tag.
        if (base == null && override == null) {
            return null;
        }
        // Copies the base so that merging one entity's tag never changes the shared gateway tag
        // seen by the next entity.
        CompoundTag merged = base == null ? new CompoundTag() : base.copy();
        if (override != null) {
            merged.merge(override);
        }
        return merged;
    }

    private Gateway createApotheosisTieredGateway(List<Wave> waves) {
        ApotheosisGatewayCompat.checkLoaded();

        JsonObject json = new JsonObject();
        // The tiered type is written as JSON and decoded through the registry, not constructed
        // here.
        json.addProperty("type", "apotheosis:tiered");

        JsonObject settings = new JsonObject();
        settings.addProperty("tier", parseRequiredTierId());
        // The enum name is lowercased, so MEDIUM becomes "medium".
        settings.addProperty("size", this.size.name().toLowerCase());
        // Six uppercase hex digits after a hash; 0xFF0000 gives "#FF0000", and the mask keeps the
        // value within RGB.
        settings.addProperty("color", String.format("#%06X", this.color.getValue() & 0xFFFFFF));
        // The key is left out when no soundtrack was set.
        if (this.soundtrack != null) {
            settings.addProperty(
                "soundtrack",
                BuiltInRegistries.SOUND_EVENT.getKey(this.soundtrack.value()).toString());
        }
        json.add("settings", settings);

        // These are the Wave objects already built by register, encoded back through Wave.CODEC.
        json.add("waves", parseJsonArray(waves, Wave.CODEC, "无法编码Tiered网关波次。"));
        json.add("rewards", parseJsonArray(this.rewards, Reward.CODEC, "无法编码Tiered网关奖励。"));
        json.add("failures", parseJsonArray(this.failures, Failure.CODEC, "无法编码Tiered网关失败惩罚。"));
        // getOrThrow turns an encode error message into an IllegalStateException.
        json.add("rules", GateRules.CODEC
            .encodeStart(JsonOps.INSTANCE, this.rules)
            .getOrThrow(IllegalStateException::new));
        json.add("boss_event", BossEventSettings.CODEC
            .encodeStart(JsonOps.INSTANCE, this.bossSettings)
            .getOrThrow(IllegalStateException::new));

        // The whole object is serialized to a string and decoded by RegistryHelper against the
        // gateway registry.
        return RegistryHelper.decodeFromJson(
            GatewayRegistry.INSTANCE,
            json.toString());
    }

    private Holder<SoundEvent> soundtrackOrDefault() {
        // Only the endless path calls this; it looks up music.creative in the sound registry as
        // the fallback.
        return this.soundtrack != null ? this.soundtrack
            : BuiltInRegistries.SOUND_EVENT.wrapAsHolder(
                BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.withDefaultNamespace("music.creative")));
    }

    private String parseRequiredTierId() {
        // A null or blank id given to asApotheosisTieredGateway is reported here, at register
        // time.
        if (this.tieredTierId == null || this.tieredTierId.isBlank()) {
            throw new IllegalStateException("Apotheosis tiered gateway requires a tier id.");
        }
        // Compared without regard to case against five names and returned lowercased, so "Summit"
        // becomes "summit".
        return switch (this.tieredTierId.toLowerCase()) {
        case "haven", "frontier", "ascent", "summit", "pinnacle" -> this.tieredTierId.toLowerCase();
        default -> throw new IllegalArgumentException("Unknown Apotheosis world tier: " + this.tieredTierId);
        };
    }

    private static Holder<SoundEvent> resolveSound(String soundId) {
        ResourceLocation id = ResourceLocation.parse(soundId);
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(id);
        // A null lookup means the id is not registered, and the error names it.
        if (sound == null) {
            throw new IllegalArgumentException("Unknown sound event: " + soundId);
        }
        return BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound);
    }

    private static <T> JsonArray parseJsonArray(List<T> values, Codec<T> codec,
            String errorMessage) {
        JsonArray array = new JsonArray();
        // Encodes each value in order. The first error throws, and an empty list yields [].
        for (T value : values) {
            array.add(codec
                .encodeStart(JsonOps.INSTANCE, value)
                .resultOrPartial(error -> {
                    throw new IllegalArgumentException(error);
                })
                .orElseThrow(() -> new IllegalArgumentException(errorMessage)));
        }
        return array;
    }

    /**
     * Collects one endless modifier. Its values go to EndlessModifier unchanged when register
     * builds it.
     */
    public static class EndlessModifierBuilder {
        private final GatewayBuilder parent;
        private final List<WaveEntity> entities = new ArrayList<>();
        private final List<Reward> rewards = new ArrayList<>();
        private final List<WaveModifier> modifiers = new ArrayList<>();
        /**
         * Default mode JSON, decoded only at register time by parseApplicationMode.
         */
        private String applicationModeJson = "{\"type\":\"gateways:after_wave\",\"wave\":1}";
        /**
         * Both deltas default to 0 when they are never set.
         */
        private int maxWaveTime;
        private int setupTime;

        EndlessModifierBuilder(GatewayBuilder parent) {
            this.parent = parent;
        }

        public EndlessModifierBuilder applicationModeJson(String json) {
            // Stored raw, so malformed JSON is reported only when register builds the modifier.
            this.applicationModeJson = json;
            return this;
        }

        public EndlessModifierBuilder maxTimeDelta(int ticks) {
            this.maxWaveTime = ticks;
            return this;
        }

        public EndlessModifierBuilder setupTimeDelta(int ticks) {
            this.setupTime = ticks;
            return this;
        }

        public EndlessModifierBuilder addEntityJson(String entityJson) {
            // Decoded right away, unlike the application mode.
            this.entities.add(parseWaveEntity(entityJson));
            return this;
        }

        public EndlessModifierBuilder addRewardJson(String rewardJson) {
            this.rewards.add(parseReward(rewardJson));
            return this;
        }

        public EndlessModifierBuilder addModifierJson(String modifierJson) {
            this.modifiers.add(parseWaveModifier(modifierJson));
            return this;
        }

        public GatewayBuilder buildModifier() {
            // Only for chaining. addEndlessModifier adds the builder to the parent; this call does
            // not.
            return this.parent;
        }

        EndlessModifier build() {
            // The lists are passed directly, without copying.
            return new EndlessModifier(
                parseApplicationMode(this.applicationModeJson),
                this.entities,
                this.rewards,
                this.modifiers,
                this.maxWaveTime,
                this.setupTime);
        }
    }

    private static ApplicationMode parseApplicationMode(String applicationModeJson) {
        JsonElement json = JsonParser.parseString(applicationModeJson);
        // Same decode-or-throw pattern as the other JSON parsers, applied to
        // ApplicationMode.CODEC.
        return ApplicationMode.CODEC.parse(JsonOps.INSTANCE, json)
            .resultOrPartial(error -> {
                throw new IllegalArgumentException(error);
            })
            .orElseThrow(() -> new IllegalArgumentException("无法解码Endless应用模式JSON。"));
    }
}
