// Stand-in for authlib's GameProfile: a player's id.
package com.mojang.authlib;

import java.util.UUID;

/**
 * Holds only the id; authlib's GameProfile also has a name.
 */
public record GameProfile(UUID getId) {}
