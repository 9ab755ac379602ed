package com.example.examplemod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.neoforged.fml.common.Mod;

/**
 * The mod's entry class. Its commands and scheduler register themselves through @EventBusSubscriber.
 */
@Mod("civilianinfrastructure")
public class CivilianInfrastructure {
    public static final Logger LOGGER = LoggerFactory.getLogger(CivilianInfrastructure.class);
}
