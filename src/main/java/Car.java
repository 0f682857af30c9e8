import javax.microedition.lcdui.Graphics;

/**
 * A traffic car. update() advances it one tick and draw() paints the sprite chosen there. The
 * states are: 0 created at its target, 1 driving in its own lane, 2 pulling out to overtake, 3
 * overtaking, 4 returning to its own lane, 5 stopped after a crash until stateDeadline.
 */
public class Car implements GameConstants {

	byte index;
	byte type;
	byte state;
	boolean forward;
	short posX;
	int posY;
	short drawX;
	short drawY;
	short targetX;
	int targetY;
	short prevX;
	int prevY;
	short drawOffset;
	short roadLine;
	short roadLineCheck;
	byte frame;
	short speed;
	short velX;
	short targetSpeed;
	short targetVelX;
	short maxVel;
	byte targetIndex;
	byte frameBase;
	byte altFrame;
	byte scaleSteps;
	long stateDeadline;
	RaceCanvas world;

	public Car() {
		world = RoadChase.current.canvas;
		type = -1;
		frame = 0;
	}

	/**
	 * A car that starts on its target begins in state 0. forward is true when the target Y is at
	 * or beyond the start, and it decides which lane update() steers back to.
	 */
	public Car(int index, byte type, int x, int y, int targetX, int targetY, int velX) {
		world = RoadChase.current.canvas;
		this.index = (byte) index;
		this.type = type;
		this.posX = this.prevX = (short) x;
		this.prevY = y;
		this.posY = y;
		this.targetX = (short) targetX;
		this.targetY = targetY;
		frame = 0;
		targetSpeed = 0;
		speed = 0;
		this.maxVel = (short) velX;
		this.velX = this.targetVelX = this.maxVel;
		targetIndex = -2;
		if (this.posX == this.targetX && this.posY == this.targetY) {
			state = 0;
		} else {
			state = 1;
		}
		if (y > targetY) {
			forward = false;
		} else {
			forward = true;
		}
		scaleSteps = 6;
		// frameBase is added to the road segment index in update() to pick the sprite. For
		// direction-dependent types the pair is swapped when the car drives toward lower Y.
		// Unlisted types keep frameBase 0.
		switch (this.type) {
		case 0:
			if (forward) {
				frameBase = 0;
				altFrame = 49;
			} else {
				frameBase = 49;
				altFrame = 0;
			}
			break;
		case 1:
			frameBase = 6;
			altFrame = 6;
			break;
		case 2:
			frameBase = 12;
			altFrame = 12;
			break;
		case 3:
			frameBase = 30;
			altFrame = 30;
			break;
		case 4:
		case 5:
			if (forward) {
				frameBase = 37;
				altFrame = 85;
			} else {
				frameBase = 85;
				altFrame = 37;
			}
			break;
		case 6:
			if (forward) {
				frameBase = 55;
				altFrame = 61;
			} else {
				frameBase = 61;
				altFrame = 55;
			}
			break;
		case 7:
			if (forward) {
				frameBase = 67;
				altFrame = 73;
			} else {
				frameBase = 73;
				altFrame = 67;
			}
			break;
		case 8:
			frameBase = 79;
			altFrame = 79;
			break;
		default:
			break;
		}
	}

	/**
	 * Returns bits against vehicles[vehicleIndex]: 1 when the Y ranges overlap, 2 when the X
	 * ranges overlap, so 3 means the boxes touch. A flag left false adds nothing. physics holds
	 * four entries per type: left and right X offsets, then the high and low Y offsets.
	 */
	public byte overlap(int vehicleIndex, boolean checkX, boolean checkY) {
		byte collision = 0;
		int t = type << 2;
		int v = world.vehicles[vehicleIndex].type << 2;
		if (checkY) {
			// For example, posY 100 with offsets 20 and -20 covers 80..120 and meets a car at 115
			// with the same offsets (95..135).
			if (posY + physics[t + 2] >= world.vehicles[vehicleIndex].posY + physics[v + 3] && posY + physics[t + 3] <= world.vehicles[vehicleIndex].posY + physics[v + 2]) {
				collision++;
			}
		}
		if (checkX) {
			if (posX + physics[t] <= world.vehicles[vehicleIndex].posX + physics[v + 1] && posX + physics[t + 1] >= world.vehicles[vehicleIndex].posX + physics[v]) {
				collision += 2;
			}
		}
		return collision;
	}

	/**
	 * Tests the other lane by moving posX there for the overlap checks. posX is restored before
	 * the single return, so an early return would leave the car displaced. Slots below 10 are
	 * never checked here or in update().
	 */
	public boolean isPathClear() {
		boolean clear = true;
		short savedPosX = posX;
		if (forward) {
			posX = world.oncomingLaneX;
		} else {
			posX = world.laneX;
		}
		for (byte i = 10; i < world.vehicleCount; i++) {
			if (i != index && world.vehicles[i] != null && (world.vehicles[i].type == 0 || world.vehicles[i].type == 6 || world.vehicles[i].type == 7 || world.vehicles[i].type == 4 || world.vehicles[i].type == 5) && overlap(i, true, false) == 2) {
				if (forward) {
					// A forward car is blocked only by cars at higher posY in the other lane; an
					// oncoming car only by those at lower posY.
					if (posY < world.vehicles[i].posY) {
						clear = false;
						break;
					}
				} else if (posY > world.vehicles[i].posY) {
					clear = false;
					break;
				}
			}
		}
		// The player blocks only when ahead of the car and also overlapping it in Y.
		if (clear && world.playerOverlap(index, true, false) == 2) {
			if (forward) {
				if (posY < world.playerPosition && world.playerOverlap(index, false, true) == 1) {
					clear = false;
				}
			} else if (posY > world.playerPosition && world.playerOverlap(index, false, true) == 1) {
				clear = false;
			}
		}
		posX = savedPosX;
		return clear;
	}

	/**
	 * Updates the car's state, position, and velocity, and handles collision
	 * and interaction with other vehicles or road lines.
	 */
	public void update() {
		// Only these types move; every other type just gets its screen position refreshed below.
		if (type == 0 || type == 6 || type == 7 || type == 4 || type == 5) {
			// For special vehicle type 5, update its target position based on
			// player position
			if (type == 5) {
				// Type 5 keeps its target 90 units past the player, so it keeps chasing until it
				// reaches that point.
				targetY = world.playerPosition + 60 + 30;
			}
			// Handle stopped state and resume moving
			if (state == 5 && world.clock > stateDeadline) {
				// Clearing targetVelX lets the next block restart the car toward its lane.
				state = 1;
				targetVelX = 0;
			}
			// Resume movement toward the target once stopped
			if (state == 1 && targetVelX == 0) {
				if (targetY != posY) {
					targetVelX = maxVel;
					state = 1;
					if (forward) {
						targetX = world.laneX;
					} else {
						targetX = world.oncomingLaneX;
					}
				}
			}
			prevX = posX;
			prevY = posY;
			// Update car speed towards targetSpeed
			if (speed != targetSpeed)
				if (speed > targetSpeed) {
					// speed is the sideways rate. It changes one unit per tick, so steering from
					// rest takes ten ticks to reach the 10 set below.
					speed--;
				} else if (speed < targetSpeed) {
					speed++;
				}
			// If the velocity differs from targetVelocity, gradually adjust the
			// velocity
			if (velX != targetVelX) {
				if (velX > targetVelX) {
					velX--;
				} else if (velX < targetVelX) {
					velX++;
				}
			}
			// Gradually adjust X towards targetX
			if (posX != targetX) {
				// X pos comes before target position, move right
				if (posX < targetX) {
					targetSpeed = 10;
					posX += speed;
					// Clamped because the ramped speed can overshoot the lane; arriving also drops
					// targetSpeed back to 0.
					if (posX > targetX) {
						posX = targetX;
						targetSpeed = 0;
					}
					// X pos comes after target position, move left
				} else {
					targetSpeed = -10;
					posX += speed;
					if (posX < targetX) {
						posX = targetX;
						targetSpeed = 0;
					}
				}
			}
			// Move towards the target Y position if it's different.
			if (posY != targetY) {
				// Advance by the current velocity, stopping at the target
				if (velX != 0) {
					if (posY < targetY) {
						// velX is in eighths of a Y unit per tick: velX 40 moves 5 units. velX 1
						// to 7 does not move at all, while -1 to -7 still moves one unit down.
						posY += velX >> 3;
						// Clamp to final target
						if (posY > targetY) {
							posY = targetY;
							// Reaching the target stops the car; with targetVelX 0 it restarts
							// only if targetY changes.
							targetVelX = velX = 0;
						}
					} else {
						posY += velX >> 3;
						if (posY < targetY) {
							posY = targetY;
							targetVelX = velX = 0;
						}
					}
				}
				// Special case: type 5 ends scene
				if (type == 5) {
					if (posY >= targetY) {
						world.setScreen(RaceCanvas.SCREEN_ARREST, 1, true, 0); // Transition to
																// next screen
					}
				}
				// Setup for collision detection with other vehicles
				byte bound = -2; // -1: player, -2: none, others: index
				int nearestDistance = -1;
				// Oncoming cars only look a limited distance ahead
				if (!forward) {
					nearestDistance = 150;
				}
				// Check for overlaps with other vehicles
				for (byte i = 10; i < world.vehicleCount; i++) {
					if (i != index && world.vehicles[i] != null && world.vehicles[i].type != 3) {
						byte overlap = overlap(i, true, true); // Check both X
																// and Y
																// overlap
						if (overlap == 3) { // Full overlap (both X and Y
											// overlapping)
							if (!world.crashedPairs[this.index - 10][i - 10]) {
								world.crashedPairs[this.index - 10][i - 10] = true;
								// Store the original velocity/position
								short originalVelX = velX;
								short originalSpeed = speed;
								short otherVelX = world.vehicles[i].velX;
								short otherSpeed = world.vehicles[i].speed;
								// Check if both cars are moving in the same
								// direction
								if ((velX > 0 && world.vehicles[i].velX > 0) || (velX < 0 && world.vehicles[i].velX < 0)) {
									// Adjust velocities based on relative
									// speeds
									int diff = Math.abs(otherVelX - originalVelX);
									// For example, otherVelX 80 and velX 40 give diff 40: the
									// faster car drops to 40 - 4 = 36 and this one rises to 40 +
									// 10 = 50.
									if (otherVelX >= 0 && originalVelX >= 0) {
										if (otherVelX > originalVelX) {
											world.vehicles[i].velX = (short) (originalVelX - (diff / 10));
											velX = (short) (originalVelX + (diff / 4));
										} else {
											velX = (short) (otherVelX - (diff / 10));
											world.vehicles[i].velX = (short) (otherVelX + (diff / 4));
										}
									} else if (otherVelX < 0 && originalVelX < 0) {
										if (otherVelX < originalVelX) {
											world.vehicles[i].velX = (short) (originalVelX + (diff / 10));
											velX = (short) (originalVelX - (diff / 4));
										} else {
											velX = (short) (otherVelX + (diff / 10));
											world.vehicles[i].velX = (short) (otherVelX - (diff / 4));
										}
									}
								} else {
									// If cars are moving in opposite directions
									// Stop both vehicles
									world.vehicles[i].targetSpeed = 0;
									world.vehicles[i].targetVelX = 0;
									targetSpeed = 0;
									targetVelX = 0;
									// Adjust velocities to collide
									world.vehicles[i].velX = (short) (originalVelX >> 3);
									// Each car keeps a fraction of the other's velocity: this one
									// a quarter, the other an eighth.
									velX = (short) (otherVelX >> 2);
									// Enter a stop state
									world.vehicles[i].state = 5;
									state = 5;
									// The deadline falls 3000 to 9999 clock units after now.
									stateDeadline = world.clock + (3000 + Math.abs(world.random.nextInt()) % 7000);
									world.vehicles[i].stateDeadline = world.clock + (3000 + Math.abs(world.random.nextInt()) % 7000);
								}
								// Swap the lateral speeds of both vehicles
								world.vehicles[i].speed = originalSpeed;
								// The cast keeps only the low byte of the other car's sideways
								// speed.
								speed = (byte) otherSpeed;
								nearestDistance = -1;
								bound = -2;
							}
							// Revert position on overlap
							posX = prevX;
							posY = prevY;
							// If the vehicle is changing lanes, adjust target
							if (state == 2 || state == 3 || state == 4) {
								state = 4;
								if (forward) {
									targetX = world.laneX;
								} else {
									targetX = world.oncomingLaneX;
								}
							}
							// Check overlap again after potential position
							// reversal
							if (overlap(i, true, true) == 3) {
								// If the boxes still overlap after the revert, this car's Y range
								// is placed one unit beyond the other's. The other car moves by
								// the same amount in the opposite direction.
								int t = type << 2, v = world.vehicles[i].type << 2;
								// Push both cars apart using their collision
								// boxes
								if (posY > world.vehicles[i].posY) {
									int saveY = posY;
									posY = world.vehicles[i].posY - physics[t + 3] + physics[v + 2] + 1;
									world.vehicles[i].posY = saveY + physics[t + 3] - physics[v + 2] - 1;
								} else {
									int saveY = posY;
									posY = world.vehicles[i].posY - physics[t + 2] + physics[v + 3] - 1;
									world.vehicles[i].posY = saveY + physics[t + 2] - physics[v + 3] + 1;
								}
							}
						} else if (overlap == 2) {
							// Same lane only: remember the nearest car ahead
							if (forward) {
								int diff = (world.vehicles[i].posY - posY);
								if (diff > 0) {
									// A forward car first accepts a car within 150 units ahead.
									// Once one is held, another up to 500 units ahead replaces it
									// when farther away.
									if ((diff > nearestDistance && bound != -2 && diff < 500) || (diff > nearestDistance && bound == -2 && diff < 150)) {
										nearestDistance = diff;
										bound = i;
									}
								}
							} else {
								int diff = posY - world.vehicles[i].posY;
								if (diff > 0) {
									// Any car within 150 units ahead in this direction is taken; a
									// later match replaces an earlier one.
									if (diff < 150) {
										nearestDistance = diff;
										bound = i;
									}
								}
							}
						}
					}
				}
				// *** Collision with the player's car ***//
				if (world.playerOverlap(index, true, true) == 3) { // Check for
																	// full
																	// collision
																	// (X and Y
																	// overlap)
					short originalPlayerSpeed = world.playerSpeed;
					short originalPlayerSideSpeed = world.playerSideSpeed;
					short originalVelX = velX;
					short originalSpeed = speed;

					// If moving downwards and player is above
					// OR
					// If moving upwards and player is below
					// Then, hurt player based on the speed difference
					if ((world.playerSpeed > 0 && world.playerPosition < posY) || (world.playerSpeed < 0 && world.playerPosition > posY)) {
						// Damage applies only when the player runs into this car from behind. For
						// example, playerSpeed 120 against velX 40 gives 80 >> 4 = 5.
						world.changeDamage(-(Math.abs(world.playerSpeed - velX) >> 4), true);
					}

					world.warnNearVehicle(index);

					// Moving the same way as the player: exchange momentum
					if ((velX <= 0 && world.playerSpeed < 0 && !forward) || (velX >= 0 && world.playerSpeed > 0 && forward)) {
						// Compute velocity difference and adjust based on
						// direction
						int diff = Math.abs(originalPlayerSpeed - originalVelX);
						// Same split as between two cars: the faster side drops to the slower
						// speed minus a tenth of the difference, and the slower side gains a
						// quarter.
						if (originalPlayerSpeed >= 0 && originalVelX >= 0) {
							if (originalPlayerSpeed > originalVelX) {
								world.setSpeed(originalVelX - (diff / 10));
								velX = (short) (originalVelX + (diff / 4));
							} else {
								velX = (short) (originalPlayerSpeed - (diff / 10));
								world.setSpeed(originalPlayerSpeed + (diff / 4));
							}
						} else if (originalPlayerSpeed < originalVelX) {
							world.setSpeed(originalVelX + (diff / 10));
							velX = (short) (originalVelX - (diff / 4));
						} else {
							velX = (short) (originalPlayerSpeed + (diff / 10));
							world.setSpeed(originalPlayerSpeed - (diff / 4));
						}
					} else {
						// Otherwise, stop movement on both cars
						targetSpeed = 0;
						targetVelX = 0;
						velX = (short) (originalPlayerSpeed >> 3);
						world.setSpeed(0);
						state = 5;
						stateDeadline = world.clock + (3000 + Math.abs(world.random.nextInt()) % 7000);
					}
					speed = originalPlayerSideSpeed;
					// Take over the sideways speed if the player's speed exceeds threshold
					if (world.playerSpeed > world.gearSpeeds[1]) {
						// Cast to byte, then limited to -7..7.
						world.playerSideSpeed = (byte) originalSpeed;
						if (world.playerSideSpeed > 7) {
							world.playerSideSpeed = 7;
						} else if (world.playerSideSpeed < -7) {
							world.playerSideSpeed = -7;
						}
					}
					// If changing state, adjust to "blocked" state
					if (state == 2 || state == 3 || state == 4) {
						state = 4;
						if (forward) {
							targetX = world.laneX;
						} else {
							targetX = world.oncomingLaneX;
						}
					}
					// Revert position to previous values
					posX = prevX;
					posY = prevY;
					// Reset distance and bound index after collision
					nearestDistance = -1;
					bound = -2;
					if (world.playerOverlap(index, true, true) == 3) {
						int t = type << 2;
						// Push this car and the player apart using the
						// collision boxes
						if (posY > world.playerPosition) {
							// Same separation as between two cars, with 15 used in place of the
							// player's box offsets.
							world.setPosition(posY + physics[t + 3] - 15 - 1);
							posY = world.playerPosition - physics[t + 3] + 15 + 1;
						} else {
							world.setPosition(posY + physics[t + 2] + 15 + 1);
							posY = world.playerPosition - physics[t + 2] - 15 - 1;
						}
					}
				} // *** end of player collision ***//

				else if (world.playerOverlap(index, true, false) == 2) { // Player
																		// in
																		// the
																		// same
																		// lane
					if (forward) {
						int diff = (world.playerPosition - posY);
						if (diff > 0) {
							// The player is noticed farther ahead than cars: 515 units, or 165 for
							// oncoming cars.
							if (diff > nearestDistance && diff < 515) {
								bound = -1;
								nearestDistance = diff;
							}
						}
					} else {
						int diff = posY - world.playerPosition;
						if (diff > 0) {
							if (diff < 165) {
								bound = -1;
								nearestDistance = diff;
							}
						}
					}
				}

				// *** Decide whether the car enters the overtaking state *** //
				if (state == 1 && bound >= -1) {
					boolean canOvertake = true;
					short boundVel = 0;
					int boundX = 0;
					if (bound >= 0) { // This is pointing to cpu car
						if (world.vehicles[bound] != null) {
							boundVel = world.vehicles[bound].velX;
							boundX = world.vehicles[bound].posX;
						}
					} else if (bound == -1) { // This is pointing to player
						boundVel = world.playerSpeed;
						boundX = world.playerX;
					}
					// Oncoming cars never overtake
					if (!forward) {
						canOvertake = false;
					}
					// Car is traveling slower than or same speed as the target
					// car, and the car goes forward
					else if ((maxVel <= boundVel && forward) || // other car
																	// is
																	// faster
						(maxVel >= boundVel && !forward)) {
						canOvertake = false;
					}
					if (canOvertake) {
						canOvertake = isPathClear();
					}
					if (canOvertake) {
						// The overtaking speed is maxVel plus a quarter, so 40 becomes 50.
						targetVelX = (short) (maxVel + (maxVel >> 2));
						if (forward) {
							targetX = world.oncomingLaneX;
						} else {
							targetX = world.laneX;
						}
						state = 2;
						targetIndex = bound;
					}
					// *** Car cannot overtake *** //
					if (!canOvertake) {
						// Stay in the own lane
						if (forward) {
							targetX = world.laneX;
						} else {
							targetX = world.oncomingLaneX;
						}
						// Do not drive faster than the car ahead
						if (maxVel >= boundVel) {
							targetVelX = boundVel;

						} else {
							targetVelX = maxVel;
						}
						targetIndex = -2;
						state = 1;
					}
				}

				// *** Changing into the overtaking lane *** //
				if (state == 2) {
					if (posX == targetX) {
						state = 3;
					}
					boolean giveUp = false;
					if (targetIndex >= 0) { // This is pointing to cpu car
						if (world.vehicles[targetIndex] != null) {
							// Abort once the target has been passed
							if ((posY > world.vehicles[targetIndex].posY && forward) || (posY < world.vehicles[targetIndex].posY && !forward)) {
								giveUp = true;
							}
						} else {
							giveUp = true;
						}
					} else if (targetIndex == -1) { // This is pointing to
													// player
						if ((posY > world.playerPosition && forward) || (posY < world.playerPosition && !forward)) {
							giveUp = true;
						}
					}
					// The path is rechecked every tick, so traffic appearing in the other lane
					// aborts the pass.
					if (!isPathClear()) {
						giveUp = true;
					}
					// Return to the own lane
					if (giveUp) {
						if (forward) {
							targetX = world.laneX;
						} else {
							targetX = world.oncomingLaneX;
						}
						state = 4;
					}
				}

				// *** Overtaking *** //
				else if (state == 3) {
					boolean passDone = false;
					int passedPosY = 0;
					short passedVel = 0;
					if (targetIndex >= 0) { // This is pointing to cpu car
						if (world.vehicles[targetIndex] != null) {
							passedPosY = world.vehicles[targetIndex].posY;
							passedVel = world.vehicles[targetIndex].velX;
						} else {
							// A removed target counts as level with this car.
							passedPosY = posY;
							passedVel = velX;
						}
					} else { // This is pointing to player
						passedPosY = world.playerPosition;
						passedVel = world.playerSpeed;
					}
					// Finish once the target is far enough behind or faster
					if (velX > 0) {
						// The pass ends 150 units past the target, or when the target is faster
						// than this car's overtaking speed.
						if (posY >= passedPosY + 150 || targetVelX < passedVel) {
							passDone = true;
						}
					} else if (velX < 0) {
						if (posY <= passedPosY - 150 || targetVelX > passedVel) {
							passDone = true;
						}
					}
					if (!isPathClear()) {
						passDone = true;
					}
					if (passDone) {
						state = 4; // move back to the own lane
						if (forward) {
							targetX = world.laneX;
						} else {
							targetX = world.oncomingLaneX;
						}
					}
				}

				// *** Returning to the own lane
				else if (state == 4) {
					// Back to original state
					if (posX == targetX) {
						state = 1;
						targetVelX = maxVel;
						targetIndex = -2;
					}
				}
			}
		}

		// *** Screen position *** //
		roadLine = roadLineCheck = world.roadLineAt(posY, physics[(type << 2) + 2]);
		// drawOffset and frame keep their last values while roadLine is negative.
		if (roadLine >= 0) { // If visible on screen
			// Horizontal screen position
			drawOffset = (short) ((world.centerX - world.roadScreenX[roadLine]) + world.scaleX(posX, roadLine));
			frame = (byte) (world.segmentIndex(roadLine, scaleSteps) + frameBase);
		}
		if (world.roadVisible) {
			if (roadLineCheck == -2) {
				drawX = world.mirrorX(posX);
				drawY = world.mirrorY(posY);
			}
		}
	}

	/**
	 * Uses the frame and drawOffset from the last update().
	 */
	public void draw(Graphics g) {
		// Position the current frame's sprite and paint it
		world.activeSprites[frame].setRefPixelPosition(drawOffset, (roadLine + world.horizonY));
		world.activeSprites[frame].paint(g);
	}
}
