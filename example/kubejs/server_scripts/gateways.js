// A KubeJS server script: registers gateways at run time, queries them, listens to their events
// and opens two gates next to the first player.
const GatewayBuilder = Java.loadClass('com.hp.gatewaysjs.kubejs.builder.GatewayBuilder')

GatewaysEvents.opened(event => console.log(`[opened] ${event.gatewayId} named "${event.gatewayName}" at ${event.entity.blockPos}`))
GatewaysEvents.waveStarted(event => console.log(`[waveStarted] ${event.gatewayId} wave ${event.wave}: ${event.entity.currentWave}`))
GatewaysEvents.waveEntitySpawned(event => console.log(`[waveEntitySpawned] ${event.gatewayId} wave ${event.wave}: ${event.waveEntityId} (${event.waveEntityName})`))
GatewaysEvents.waveEnded(event => {
  console.log(`[waveEnded] ${event.gatewayId} wave ${event.wave}, bonus diamond above the gate`)
  event.addReward('minecraft:diamond', 1)
})
GatewaysEvents.completed(event => {
  console.log(`[completed] ${event.gatewayId} "${event.gatewayName}", summoner ${event.entity.summonerName}`)
  event.entity.playSound('minecraft:entity.player.levelup')
})
GatewaysEvents.failed(event => console.log(`[failed] ${event.gatewayId}: ${event.failureReason} (${event.failureReasonText})`))

// A gateway from JSON, with a display name
const emeraldJson = {
  type: 'gateways:normal', size: 'small', color: '#50C878',
  waves: [{ entities: [{ entity: 'minecraft:spider', count: 2 }], max_wave_time: 400, setup_time: 20 }],
  rewards: [
    { type: 'gateways:stack', stack: { id: 'minecraft:emerald', count: 5 } },
    { type: 'gateways:experience', experience: 50 }
  ],
  failures: [{ type: 'gateways:explosion', strength: 2.0, fire: false, block_damage: false }]
}
console.log('registerJson: ' + Gateway.registerJson('example:json_gate', JSON.stringify(emeraldJson), 'Emerald Gate'))

// A normal gateway from the builder
Gateway.customBuilder('example:built_gate')
  .size('medium')
  .color(0xFF5500)
  .name('Ember Gate')
  .tooltipKey('tooltip.example.built_gate')
  .tooltipText('Two waves; bring a sword')
  .hidePearlInCreativeTab()
  .addWave(wave => wave
    .addEntity('minecraft:zombie', 2).modify(e => e.setDescription('Ember zombies').addNbt('{Fire:20s}').addEffect('minecraft:strength', 1))
    .addModifierJson('{"type":"gateways:effect","effect":"minecraft:speed","amplifier":1,"chance":1.0}')
    .addAttribute('minecraft:generic.armor', 4)
    .maxTime(600).setupTime(40)
    .addReward('minecraft:iron_ingot', 4))
  .addWave(wave => wave.addEntity('minecraft:skeleton', 1).modify(e => e.finalizeSpawn(false)).maxTime(800))
  .modifyAllWaves(wave => wave.addModifierJson('{"type":"gateways:attribute","attribute":"minecraft:generic.max_health","operation":"add_value","value":10}'))
  .addReward('minecraft:diamond', 2, '{forged:1b}')
  .addChancedReward('{"type":"gateways:stack","stack":{"id":"minecraft:gold_ingot","count":3}}', 1.0)
  .addCommandFailure('say The ember gate collapsed', 'A message to all')
  .addMobEffectFailure('minecraft:speed', 200, 1)
  .spawnRange(12).leashRange(40).lives(2)
  .bossEvent('bar', true)
  .spawnAlgorithm('inward_spiral')
  .entityTexture('kubejs:textures/entity/ember_gate.png')
  .bossBar('kubejs:textures/gui/ember_bar.png', 'kubejs:textures/gui/ember_fill.png', 0, 0, 0, 0, 200, 5, 200, 5)
  .register()

// An endless gateway
Gateway.endlessBuilder('example:endless_gate')
  .size('large')
  .addWave(wave => wave.addEntity('minecraft:skeleton', 3).modify(e => e.setNbt('{CanPickUpLoot:1b}')).maxTime(1200))
  .addEndlessModifier(m => m
    .applicationModeJson('{"type":"gateways:after_every_n_waves","waves":2}')
    .addEntityJson('{"entity":"minecraft:creeper","count":1}')
    .addRewardJson('{"type":"gateways:stack","stack":{"id":"minecraft:emerald","count":1}}')
    .maxTimeDelta(100))
  .soundtrack('minecraft:music.creative')
  .register()
Gateway.setBossBarTexture('example:endless_gate', 'kubejs:textures/gui/endless_bar.png')

// An Apotheosis tiered gateway (the Apotheosis stand-in is loaded by the host)
Gateway.apotheosisTieredBuilder('example:tiered_gate', 'Frontier')
  .size('small')
  .addWave(wave => wave.addApotheosisInvader('apotheosis:warlord', 1, 'A warlord').addApotheosisAffixModifier(0.25, 'apotheosis:rare'))
  .addApotheosisAffixReward('apotheosis:epic')
  .register()

// Queries
console.log('all gateways: ' + Gateway.getAllGatewayIds())
console.log('by id: ' + Gateway.getAllGatewayIds('id') + '; count ' + Gateway.getGatewayCount())
console.log('normal: ' + Gateway.getNormalGatewayIds() + '; endless: ' + Gateway.getEndlessGatewayIds() + '; medium: ' + Gateway.getGatewaysBySize('medium'))
const built = Gateway.getGateway('example:built_gate')
console.log(`built_gate: ${Gateway.getGatewayType('example:built_gate')} ${built.size} x${built.scale} color ${built.color.toString(16)} rules ${built.rules} boss ${built.bossSettings}`)
console.log('exists example:nothing? ' + Gateway.exists('example:nothing'))

// Mistakes the code checks for
try {
  Gateway.customBuilder('example:huge').size('huge')
} catch (e) {
  console.log('expected error: ' + e.message)
}
console.log('registerJson with broken JSON: ' + Gateway.registerJson('example:broken', '{"type": "gateways:normal", "waves": ['))

// Open two gates next to the first player
const level = server.overworld()
const player = server.getPlayerList().getPlayers().get(0)
console.log('createGateway: ' + Gateway.createGateway(level, 'example:built_gate', player.x + 4, player.y, player.z, null))
const spawned = GatewayBuilder.create('example:json_gate').pos(player.x - 4, player.y, player.z).name('Spawned Emerald Gate').spawn(level)
console.log('spawned: ' + spawned)
