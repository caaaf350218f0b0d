package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   private Image[] sprites;
   private int hudFlashTimer;
   private Image background;
   private Image[] decorImages;
   private Partner partner;
   private Image[] partnerEffects;
   private Image stageOverlay;
   private int[] burstEffect;
   private Font font;
   private Image cursorImage2;
   private Image[] miscImages;
   private Image[] digitImages2;
   private int auxValue;
   private final byte[] framesState7;
   private final byte[] framesState12;
   private final byte[] framesState11;
   private final byte[] framesState26;
   private byte animFrame;
   private final byte[] framesState5;
   private final byte[] framesState6;
   private final byte[] framesState10;
   private byte[] framesState2;
   private final byte[] framesState17;
   private final byte[] framesState16;
   private final byte[] framesState4;
   private final byte[] framesState8;
   private final byte[] framesState3;
   private final byte[] framesState19;
   private final byte[] framesState20;
   private final byte[] framesState21;
   private final byte[] framesState31;
   boolean running;
   public boolean dirty;
   boolean waiting;
   private final byte[][][] partnerFrames;
   private final byte[][][] partnerLayoutsA;
   private final byte[][][] partnerLayoutsB;
   private final byte[][] partnerClipsA;
   private final byte[][] partnerClipsB;
   private int screenState;
   private int markerFrame;
   private int inputMode;
   private String speakerName;
   private int[][] markerPositions;
   private int markerIndex;
   private int screenHeight;
   private int mapWidth;
   private int[][] enemyPositions;
   private int menuCursor;
   private int stage;
   private int gameScreen;
   private int lastScreen;
   private final byte[][] enemyFrames;
   private int stageIndex;
   private int[] sparkle;
   private String dialogText;
   public int cameraX2;
   private int textProgress;
   public int cameraX3;
   public int cameraY2;
   private Image backBuffer;
   private int[][] dropPositions;
   private Image dropImage;
   private Player player;
   private Monster[] enemies;
   private Image[] fontImages;
   private InputHandler inputHandler;
   private int clickTimer;
   private EffectLayer effectLayer;
   private Image dialogBoxImage;

   protected final void paint(Graphics graphics) {
      graphics.setFont(font);
      // A screen that equals lastScreen is skipped entirely, so nothing is redrawn, not even the
      // overlay.
      if (gameScreen == lastScreen) {
         return;
      }

      // Screens above state 20 draw the world layer first; the switch at the end then adds the
      // overlay for the current state on top of it.
      if (screenState > 20) {
         // The world layer is redrawn only while dirty is set, and dirty is cleared partway
         // through, before the decor and the stage foreground are drawn.
         if (dirty) {
            // In free play (inputMode 0, state 70) the camera follows the player before drawing;
            // if that move crossed a screen edge, triggers run and this frame draws nothing.
            if (inputMode == 0 && screenState == 70) {
               setCamera(player.x, player.y);
               if (checkScreenEdges()) {
                  checkTriggers();
                  return;
               }
            }

            graphics.drawImage(backBuffer, cameraX3, cameraY2, 20);

            // item sprites: width and height per item type
            byte[][] itemSizes = {{13, 10}, {11, 8}, {9, 12}};
            for (int i = 0; i < enemyPositions.length; i++) {
               int type;
               // A negative type marks an empty slot. Types 0 to 2 index both itemSizes and
               // sprites[4..6].
               if ((type = enemyPositions[i][0]) >= 0) {
                  // The item is centred on a point 8 pixels right of its stored x, and its bottom
                  // edge sits on the stored y. Example: type 0 (13 wide) at x 100 gives a left
                  // edge of 100 + 8 - 6 = 102.
                  int itemX = enemyPositions[i][1] + 8 - itemSizes[type][0] / 2 + cameraX3;
                  int itemY = enemyPositions[i][2] - itemSizes[type][1] + cameraY2;
                  graphics.setClip(itemX, itemY, itemSizes[type][0], itemSizes[type][1]);
                  // Each item sheet holds two frames side by side, each one item width wide;
                  // shifting the image left by one width shows the second frame. The frame flips
                  // every 3 ticks of cameraX2, so each frame shows for three ticks out of six.
                  if (cameraX2 % 6 < 3) {
                     graphics.drawImage(sprites[4 + type], itemX, itemY, 20);
                  } else {
                     graphics.drawImage(sprites[4 + type], itemX - itemSizes[type][0], itemY, 20);
                  }
               }
            }
            // The clip is reset to the full 240 x 320 screen after the per-item clips.
            graphics.setClip(0, 0, 240, 320);

            if (stageOverlay != null) {
               graphics.drawImage(stageOverlay, 73 + cameraX3 + 30, 259 + cameraY2, 20);
            }

            switch (player.state) {
               case 0:
                  player.draw(graphics, 14);
                  break;
               case 18:
                  player.draw(graphics, 28);
                  break;
               case 15:
                  player.draw(graphics, 30);
                  break;
               case 10:
                  // A negative animFrame means no animation is running, so a fixed rest pose is
                  // drawn in place of a frame from the table.
                  if (animFrame < 0) {
                     player.draw(graphics, 14);
                  } else {
                     player.draw(graphics, framesState10[animFrame]);
                  }
                  break;
               case 13:
                  player.draw(graphics, 23);
                  break;
               case 9:
                  player.draw(graphics, 12);
                  break;
               case 1:
                  player.draw(graphics, 1);
                  break;
               case 2:
                  if (animFrame < 0) {
                     player.draw(graphics, 4);
                  } else {
                     player.draw(graphics, framesState2[animFrame]);
                  }
                  break;
               case 4:
                  if (animFrame < 0) {
                     player.draw(graphics, framesState4[0]);
                  } else {
                     player.draw(graphics, framesState4[animFrame]);
                  }
                  break;
               case 3:
                  if (animFrame < 0) {
                     player.draw(graphics, 1);
                  } else {
                     player.draw(graphics, framesState3[animFrame]);
                  }
                  break;
               case 5:
                  if (animFrame < 0) {
                     player.draw(graphics, 9);
                  } else {
                     player.draw(graphics, framesState5[animFrame]);
                  }
                  break;
               case 6:
                  if (animFrame < 0) {
                     player.draw(graphics, 13);
                  } else {
                     player.draw(graphics, framesState6[animFrame]);
                  }
                  break;
               case 7:
                  if (animFrame < 0) {
                     player.draw(graphics, 14);
                  } else {
                     player.draw(graphics, framesState7[animFrame]);
                  }
                  break;
               case 8:
                  if (animFrame < 0) {
                     player.draw(graphics, 1);
                  } else {
                     player.draw(graphics, framesState8[animFrame]);
                  }
                  break;
               case 11:
                  if (animFrame < 0) {
                     player.draw(graphics, framesState11[0]);
                  } else {
                     player.draw(graphics, framesState11[animFrame]);
                  }
                  break;
               case 12:
                  if (animFrame >= 0) {
                     player.draw(graphics, framesState12[animFrame]);
                  } else {
                     player.draw(graphics, framesState12[0]);
                  }
                  break;
               case 16:
                  if (animFrame >= 0) {
                     player.draw(graphics, framesState16[animFrame]);
                  } else {
                     player.draw(graphics, framesState16[0]);
                  }
                  break;
               case 17:
                  if (animFrame >= 0) {
                     player.draw(graphics, framesState17[animFrame]);
                  } else {
                     player.draw(graphics, framesState17[0]);
                  }
                  break;
               case 19:
                  if (animFrame >= 0) {
                     player.draw(graphics, framesState19[animFrame]);
                  } else {
                     player.draw(graphics, framesState19[0]);
                  }
                  break;
               case 20:
                  if (animFrame >= 0) {
                     player.draw(graphics, framesState20[animFrame]);
                  } else {
                     player.draw(graphics, framesState20[0]);
                  }
                  break;
               case 21:
                  if (animFrame >= 0) {
                     player.draw(graphics, framesState21[animFrame]);
                  } else {
                     player.draw(graphics, framesState21[0]);
                  }
                  break;
               case 22:
                  player.draw(graphics, 20);
                  break;
               case 23:
                  player.draw(graphics, 18);
                  break;
               case 24:
                  if (player.altPose) {
                     player.draw(graphics, 20);
                  } else {
                     player.draw(graphics, 21);
                  }
                  break;
               case 25:
                  if (player.altPose) {
                     player.draw(graphics, 18);
                  } else {
                     player.draw(graphics, 22);
                  }
                  break;
               case 26:
                  // Once animFrame runs past the end of the table, the last frame is held instead
                  // of reading out of bounds.
                  if (animFrame <= framesState26.length - 1) {
                     player.draw(graphics, framesState26[animFrame]);
                  } else {
                     player.draw(graphics, framesState26[framesState26.length - 1]);
                  }
                  break;
               case 27:
                  player.draw(graphics, 17);
                  break;
               case 28:
                  player.draw(graphics, 37);
                  break;
               case 30:
                  player.draw(graphics, 36);
                  break;
               case 31:
                  // State 31 does not check for a negative animFrame, so animFrame must already be
                  // in range before this state is drawn.
                  player.draw(graphics, framesState31[animFrame]);
                  break;
               default:
                  break;
            }

            if (player.muzzleFlash[0] > 0) {
               // muzzleFlash[0] counts down; halving it picks the flash image, so each image shows
               // for two ticks. Example: a count of 5 gives image 2.
               graphics.drawImage(player.flashImages[player.muzzleFlash[0] / 2], player.muzzleFlash[1] + cameraX3,
                     player.muzzleFlash[2] - 10 + cameraY2, 17);
            }

            if (effectLayer != null) {
               effectLayer.paint(graphics);
            }

            if (enemies != null) {
               for (int i = 0; i < enemies.length; i++) {
                  if (enemies[i] != null) {
                     Monster monster;
                     // The marker above a monster is drawn only for variant 0 while marker[0] is
                     // 1.
                     if ((monster = enemies[i]).variant == 0 && monster.marker[0] == 1) {
                        graphics.drawImage(fontImages[19], monster.marker[1] + cameraX3, monster.marker[2] + cameraY2, 3);
                     }
                     if (monster.state == 0) {
                        switch (monster.type) {
                           case 0:
                              drawMonster(graphics, monster, 0);
                              break;
                           case 1:
                              if (monster.mode == 0) {
                                 drawMonster(graphics, monster, 0);
                                 break;
                              }
                              if (monster.mode == 1) {
                                 // The walk cycle maps frames 0,1,2,3 to poses 0,1,0,2. In play
                                 // (state 70) each step lasts three frames; on other screens the
                                 // pose advances every frame.
                                 int pose = monster.frame / 3 % 4;
                                 if (screenState != 70) {
                                    pose = monster.frame % 4;
                                 }
                                 switch (pose) {
                                    case 0:
                                    case 2:
                                       pose = 0;
                                       break;
                                    case 1:
                                       pose = 1;
                                       break;
                                    case 3:
                                       pose = 2;
                                       break;
                                    default:
                                       break;
                                 }
                                 drawMonster(graphics, monster, pose);
                                 break;
                              }
                              if (monster.mode == 2) {
                                 drawMonster(graphics, monster, 0);
                              }
                              break;
                           case 2:
                              drawMonster(graphics, monster, 0);
                              // Status icons sit 45 pixels (32 + 13) above the sprite's y, which
                              // places them over the head.
                              graphics.drawImage(fontImages[22], monster.x + cameraX3, monster.y + cameraY2 - 32 - 13, 20);
                              break;
                           default:
                              break;
                        }
                     } else if (monster.state == 1) {
                        drawMonster(graphics, monster, 0);
                        graphics.drawImage(fontImages[21], monster.x + cameraX3 + 2, monster.y + cameraY2 - 32 - 13, 20);
                     } else if (monster.state == 2) {
                        drawMonster(graphics, monster, 0);
                        graphics.drawImage(fontImages[20], monster.x + cameraX3 + 2, monster.y + cameraY2 - 32 - 13, 20);
                     } else if (monster.state == 3) {
                        drawMonster(graphics, monster, 0);
                        // The icon is left out one frame in four, so it blinks.
                        if (monster.frame % 4 != 0) {
                           graphics.drawImage(fontImages[20], monster.x + cameraX3 + 2, monster.y + cameraY2 - 32 - 13, 20);
                        }
                     } else if (monster.state == 4) {
                        switch (monster.action) {
                           case 0:
                              drawMonster(graphics, monster, 0);
                              break;
                           case 1: {
                              int pose;
                              switch (pose = monster.frame / 2 % 4) {
                                 case 0:
                                 case 2:
                                    pose = 0;
                                    break;
                                 case 1:
                                    pose = 1;
                                    break;
                                 case 3:
                                    pose = 2;
                                    break;
                                 default:
                                    break;
                              }
                              drawMonster(graphics, monster, pose);
                              break;
                           }
                           case 2:
                              // In action 2 the pose comes from enemyFrames, so monster.frame must
                              // stay within that variant's row.
                              drawMonster(graphics, monster, enemyFrames[monster.variant][monster.frame]);
                              break;
                           default:
                              break;
                        }
                     } else if (monster.state == 6) {
                        drawMonster(graphics, monster, 0);
                        graphics.drawImage(fontImages[23], monster.x + cameraX3 + 2, monster.y + cameraY2 - 32 - 13, 20);
                     } else if (monster.state == 5) {
                        if (monster.variant == 0) {
                           drawMonster(graphics, monster, 3);
                        } else {
                           drawMonster(graphics, monster, 7);
                        }
                     } else if (monster.state == 7 && monster.frame % 3 > 0) {
                        drawMonster(graphics, monster, 0);
                     }
                  }
               }
            }

            if (partner != null) {
               // Partner types 0 and 2 use layout set A, type 1 uses set B, and any other type is
               // not drawn at all.
               if (partner.type != 0 && partner.type != 2) {
                  if (partner.type == 1) {
                     switch (partner.state) {
                        case 0:
                           drawPartner(graphics, partner, 0, partnerLayoutsB, partnerClipsB);
                           break;
                        case 1:
                           drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                 partnerLayoutsB, partnerClipsB);
                           break;
                        case 2: {
                           // A four-step walk cycle (poses 1,2,3,2), two frames per step. Type 1
                           // uses this speed on every screen.
                           int step = partner.frame / 2 % 4;
                           byte[] walkPoses = {1, 2, 3, 2};
                           drawPartner(graphics, partner, walkPoses[step], partnerLayoutsB, partnerClipsB);
                           break;
                        }
                        case 3:
                           drawPartner(graphics, partner, 4, partnerLayoutsB, partnerClipsB);
                           break;
                        case 4:
                           drawPartner(graphics, partner, 0, partnerLayoutsB, partnerClipsB);
                           graphics.drawImage(partnerEffects[partnerEffects.length - 1], partner.x + cameraX3 + 2,
                                 partner.y + cameraY2 - 32 - 13, 20);
                           break;
                        case 5:
                           drawPartner(graphics, partner, 14, partnerLayoutsB, partnerClipsB);
                           break;
                        case 6:
                           if (partner.frame % 3 < 2) {
                              drawPartner(graphics, partner, 0, partnerLayoutsB, partnerClipsB);
                           }
                           break;
                        case 8:
                           drawPartner(graphics, partner, 15, partnerLayoutsB, partnerClipsB);
                           break;
                        default:
                           break;
                     }
                  }
               } else {
                  switch (partner.state) {
                     case 0:
                        drawPartner(graphics, partner, 0, partnerLayoutsA, partnerClipsA);
                        break;
                     case 1:
                        if (partner.action == 0) {
                           drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                 partnerLayoutsA, partnerClipsA);
                           break;
                        }
                        if (partner.type == 0) {
                           // the attack is drawn several times side by side, 8 pixels apart
                           if (partner.direction == 0) {
                              if (partner.frame == 2 || partner.frame == 6) {
                                 partner.x += 8;
                                 drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                       partnerLayoutsA, partnerClipsA);
                                 partner.x -= 8;
                                 drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                       partnerLayoutsA, partnerClipsA);
                              } else if (partner.frame == 3 || partner.frame == 5) {
                                 partner.x += 16;
                                 drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                       partnerLayoutsA, partnerClipsA);
                                 partner.x -= 8;
                                 drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                       partnerLayoutsA, partnerClipsA);
                                 partner.x -= 8;
                                 drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                       partnerLayoutsA, partnerClipsA);
                              } else if (partner.frame == 4) {
                                 partner.x += 24;
                                 drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                       partnerLayoutsA, partnerClipsA);
                                 partner.x -= 8;
                                 drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                       partnerLayoutsA, partnerClipsA);
                                 partner.x -= 8;
                                 drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                       partnerLayoutsA, partnerClipsA);
                                 partner.x -= 8;
                                 drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                       partnerLayoutsA, partnerClipsA);
                              } else {
                                 drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                       partnerLayoutsA, partnerClipsA);
                              }
                              break;
                           }
                           // This is the mirror of the case above for the other direction: the
                           // shift goes back first, then steps forward by 8 after each draw.
                           if (partner.frame == 2 || partner.frame == 6) {
                              partner.x -= 8;
                              drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                    partnerLayoutsA, partnerClipsA);
                              partner.x += 8;
                              drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                    partnerLayoutsA, partnerClipsA);
                           } else if (partner.frame == 3 || partner.frame == 5) {
                              partner.x -= 16;
                              drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                    partnerLayoutsA, partnerClipsA);
                              partner.x += 8;
                              drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                    partnerLayoutsA, partnerClipsA);
                              partner.x += 8;
                              drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                    partnerLayoutsA, partnerClipsA);
                           } else if (partner.frame == 4) {
                              partner.x -= 24;
                              drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                    partnerLayoutsA, partnerClipsA);
                              partner.x += 8;
                              drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                    partnerLayoutsA, partnerClipsA);
                              partner.x += 8;
                              drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                    partnerLayoutsA, partnerClipsA);
                              partner.x += 8;
                              drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                    partnerLayoutsA, partnerClipsA);
                           } else {
                              drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                    partnerLayoutsA, partnerClipsA);
                           }
                           break;
                        }
                        if (partner.type == 2) {
                           drawPartner(graphics, partner, partnerFrames[partner.type][partner.action][partner.frame],
                                 partnerLayoutsA, partnerClipsA);
                           // During frames 2 to 9 the effect cycles through
                           // partnerEffects[14..17], starting from frame 2. The offset depends on
                           // which way the partner faces.
                           if (partner.frame >= 2 && partner.frame <= 9) {
                              int offset;
                              if (partner.direction == 0) {
                                 offset = 14;
                              } else {
                                 offset = 2;
                              }
                              // Anchor 3 (HCENTER | VCENTER) centres the effect on the given
                              // point.
                              graphics.drawImage(partnerEffects[14 + (partner.frame - 2) % 4], partner.x + offset + cameraX3,
                                    partner.y - 20 + cameraY2, 3);
                              break;
                           }
                           if (partner.frame == 10) {
                              int offset;
                              if (partner.direction == 0) {
                                 offset = -8;
                              } else {
                                 offset = 24;
                              }
                              graphics.drawImage(partnerEffects[15], partner.x + offset + cameraX3, partner.y - 20 + cameraY2, 3);
                           }
                        }
                        break;
                     case 2: {
                        int step = partner.frame / 2 % 4;
                        if (screenState != 70) {
                           step = partner.frame % 4;
                        }
                        byte[] walkPoses = {1, 2, 3, 2};
                        drawPartner(graphics, partner, walkPoses[step], partnerLayoutsA, partnerClipsA);
                        break;
                     }
                     case 3:
                        drawPartner(graphics, partner, 4, partnerLayoutsA, partnerClipsA);
                        break;
                     case 4:
                        drawPartner(graphics, partner, 0, partnerLayoutsA, partnerClipsA);
                        graphics.drawImage(partnerEffects[partnerEffects.length - 1], partner.x + cameraX3 + 2,
                              partner.y + cameraY2 - 32 - 13, 20);
                        break;
                     case 5:
                        drawPartner(graphics, partner, 7, partnerLayoutsA, partnerClipsA);
                        break;
                     case 6:
                        // Hidden one frame in three, so the partner flickers.
                        if (partner.frame % 3 < 2) {
                           drawPartner(graphics, partner, 0, partnerLayoutsA, partnerClipsA);
                        }
                        break;
                     case 8:
                        drawPartner(graphics, partner, 12, partnerLayoutsA, partnerClipsA);
                        break;
                     default:
                        break;
                  }
               }
            }

            // The sparkle shares partnerEffects[14..17] with the attack effect and cycles through
            // them on cameraX2.
            if (sparkle != null && sparkle[0] != 0) {
               graphics.drawImage(partnerEffects[14 + cameraX2 % 4], sparkle[2] + cameraX3, sparkle[3] + cameraY2, 3);
            }

            // five-frame strip, 25 pixels per frame
            if (burstEffect[0] >= 0) {
               // The clip shows a single 25 x 13 cell, and the image is shifted left by frame ×
               // 25. Example: a frame of 7 gives 7 % 5 = 2, so a shift of 50.
               graphics.setClip(burstEffect[1] - 12 + cameraX3, burstEffect[2] - 1 + cameraY2, 25, 13);
               graphics.drawImage(player.burstImage, burstEffect[1] - 12 - burstEffect[0] % 5 * 25 + cameraX3,
                     burstEffect[2] - 1 + cameraY2, 20);
               // This resets the clip to mapWidth x screenHeight, unlike the fixed 240 x 320 used
               // elsewhere in this method.
               graphics.setClip(0, 0, mapWidth, screenHeight);
            }

            if (markerPositions != null) {
               // markerIndex must be a valid index into markerPositions whenever that array is
               // non-null.
               graphics.drawImage(player.markerImages[markerFrame], markerPositions[markerIndex][0] + cameraX3,
                     markerPositions[markerIndex][1] + cameraY2, 3);
            }

            for (int i = 0; i < dropPositions.length; i++) {
               if (dropPositions[i][0] != 0) {
                  // Anchor 33 (HCENTER | BOTTOM) stands the drop on its stored point.
                  graphics.drawImage(dropImage, dropPositions[i][1] + cameraX3, dropPositions[i][2] + cameraY2, 33);
               }
            }

            // dirty is cleared before the decor is drawn, so the decor is still part of this
            // frame's redraw.
            dirty = false;
            if (decorImages != null) {
               graphics.drawImage(decorImages[0], 33 + cameraX3 - 8, 140 + cameraY2 + 60, 20);
               graphics.drawImage(decorImages[0], 41 + cameraX3 - 8, 139 + cameraY2 + 60, 20);
               graphics.drawImage(decorImages[1], 49 + cameraX3 - 8, 139 + cameraY2 + 60, 20);
               graphics.drawImage(decorImages[0], 55 + cameraX3 - 8, 141 + cameraY2 + 60, 20);
               graphics.drawImage(decorImages[0], 58 + cameraX3 - 8, 138 + cameraY2 + 60, 20);
            }
         }

         // foreground parts of the current stage
         if (stageIndex == 0) {
            if (stage == 0 && background != null) {
               for (int i = 0; i < 4; i++) {
                  graphics.drawImage(background, 144 + (i << 5) + cameraX3, 170 + cameraY2, 20);
               }
               graphics.setColor(20, 73, 90);
               graphics.fillRect(0 + cameraX3, 160 + cameraY2 + 60, mapWidth, 100);
               drawScrollingStrip(graphics, 0, 204, 17);
            }
         } else if (stageIndex == 1) {
            if (stage == 3) {
               graphics.setClip(32 + cameraX3, 176 + cameraY2, 128, 96);
               graphics.drawImage(backBuffer, 0 + cameraX3, 0 + cameraY2, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(32 + cameraX3, 192 + cameraY2, 96, 96);
               drawScrollingStrip(graphics, 32, 176, 6);
            } else if (stage == 4) {
               drawBottomBar(graphics, 70, 103);
            }
         } else if (stageIndex == 2) {
            if (stage == 7) {
               drawBottomBar(graphics, 48, 176);
               graphics.setClip(224 + cameraX3, 240 + cameraY2, 16, 96);
               graphics.drawImage(backBuffer, 0 + cameraX3, 0 + cameraY2, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(224 + cameraX3, 256 + cameraY2, 16, 96);
               drawScrollingStrip(graphics, 224, 240, 2);
            }
         } else if (stageIndex == 4) {
            if (stage == 2) {
               drawSign(graphics, 80, 16);
               drawSign(graphics, 224, 16);
               drawSign(graphics, 48, 144);
            } else if (stage == 3) {
               drawSign(graphics, 0, 16);
               drawSign(graphics, 160, 16);
               drawSign(graphics, 192, 80);
            } else if (stage == 4) {
               drawSign(graphics, 128, 80);
            } else if (stage == 6) {
               drawSign(graphics, 80, 32);
            } else if (stage == 7) {
               drawSign(graphics, 16, 32);
            } else if (stage == 9) {
               drawSign(graphics, 160, 16);
            } else if (stage == 11) {
               drawSign(graphics, 48, 0);
            } else if (stage == 12) {
               graphics.setClip(128 + cameraX3, 176 + cameraY2, 48, 32);
               graphics.drawImage(backBuffer, 0 + cameraX3, 0 + cameraY2, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(208 + cameraX3, 224 + cameraY2, 32, 16);
               drawScrollingStrip(graphics, 208, 224, 2);
            }
         } else if (stageIndex == 5) {
            if (stage == 3) {
               graphics.setClip(192 + cameraX3, 176 + cameraY2, 80, 96);
               graphics.drawImage(backBuffer, 0 + cameraX3, 0 + cameraY2, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(192 + cameraX3, 192 + cameraY2, 48, 96);
               drawScrollingStrip(graphics, 192, 176, 3);
            } else if (stage == 4) {
               graphics.setClip(128 + cameraX3, 144 + cameraY2, 144, 128);
               graphics.drawImage(backBuffer, 0 + cameraX3, 0 + cameraY2, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(128 + cameraX3, 160 + cameraY2, 96, 128);
               drawScrollingStrip(graphics, 128, 144, 6);
            } else if (stage == 6) {
               graphics.setClip(128 + cameraX3, 176 + cameraY2, 112, 96);
               graphics.drawImage(backBuffer, 0 + cameraX3, 0 + cameraY2, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(128 + cameraX3, 192 + cameraY2, 80, 80);
               drawScrollingStrip(graphics, 128, 176, 5);
            } else if (stage == 9) {
               graphics.setClip(32 + cameraX3, 128 + cameraY2, 224, 144);
               graphics.drawImage(backBuffer, 0 + cameraX3, 0 + cameraY2, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(32 + cameraX3, 144 + cameraY2, 176, 128);
               drawScrollingStrip(graphics, 32, 128, 11);
            } else if (stage == 12) {
               drawSign(graphics, 16, 64);
            }
         } else if (stageIndex == 6) {
            if (stage == 7) {
               graphics.setClip(144 + cameraX3, 240 + cameraY2, 192, 80);
               graphics.drawImage(backBuffer, 0 + cameraX3, 0 + cameraY2, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(144 + cameraX3, 240 + cameraY2, 16, 64);
               graphics.fillRect(176 + cameraX3, 240 + cameraY2, 64, 64);
               drawScrollingStrip(graphics, 144, 224, 1);
               drawScrollingStrip(graphics, 176, 224, 4);
            }
         } else if (stageIndex == 7) {
            if (stage == 4) {
               drawBottomBar(graphics, 96, 112);
            } else if (stage == 5) {
               graphics.setClip(64 + cameraX3, 176 + cameraY2, 144, 96);
               graphics.drawImage(backBuffer, 0 + cameraX3, 0 + cameraY2, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(64 + cameraX3, 192 + cameraY2, 112, 80);
               drawScrollingStrip(graphics, 64, 176, 7);
            } else if (stage == 10) {
               graphics.setClip(0 + cameraX3, 208 + cameraY2, 240, 112);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(0 + cameraX3, 224 + cameraY2, 240, 96);
               drawScrollingStrip(graphics, 0, 208, 15);
            } else if (stage == 6) {
               graphics.setClip(32 + cameraX3, 128 + cameraY2, 224, 112);
               drawScrollingStrip(graphics, 32, 160, 16);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(32 + cameraX3, 144 + cameraY2 + 32, 224, 96);
            } else if (stage == 7) {
               graphics.setClip(0 + cameraX3, 192 + cameraY2 - 32, 224, 108);
               graphics.drawImage(backBuffer, 0 + cameraX3, 0 + cameraY2, 20);
               drawScrollingStrip(graphics, 0, 160, 15);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(0 + cameraX3, 176 + cameraY2, 240, 90);
               if (background == null) {
                  // The background image is loaded on demand the first time this stage draws it.
                  background = loadImage(1, 16);
               }
               for (int i = 0; i < 4; i++) {
                  graphics.drawImage(background, 32 + (i << 5) + cameraX3, 138 + cameraY2, 20);
               }
            } else if (stage == 8) {
               drawSign(graphics, 80, 80);
               drawSign(graphics, 16, 144);
            } else if (stage == 9) {
               drawSign(graphics, 16, 64);
               drawSign(graphics, 32, 144);
            }
         }
      }

      switch (screenState) {
         case 1:
         case 4:
            inputHandler.paint(graphics);
            return;
         case 5:
         case 6:
         case 7: {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            // the text fades in and out over 16 ticks
            int fade;
            // Over a 16-tick cycle, ticks 0 to 5 brighten in steps of 50 (0 to 250), ticks 6 to 10
            // hold white, and ticks 11 to 15 brighten again from 50 to 250.
            if ((fade = cameraX2 % 16) <= 5) {
               graphics.setColor(50 * fade, 50 * fade, 50 * fade);
            } else if (fade <= 10) {
               graphics.setColor(255, 255, 255);
            } else {
               graphics.setColor(50 * (fade - 10), 50 * (fade - 10), 50 * (fade - 10));
            }
            String line2 = null;
            String line3 = null;
            String line1;
            if (screenState == 5) {
               line1 = "继续游戏？";
            } else if (screenState == 6) {
               line1 = "保存进度？";
            } else {
               line1 = "行动太慢，你还未具备";
               line2 = "盗帅的特质，需多练习";
               line3 = "再来一次？";
            }
            if (screenState == 7) {
               graphics.drawString(line1, 120, 130, 17);
               graphics.drawString(line2, 120, 150, 17);
               graphics.drawString(line3, 120, 170, 17);
            } else {
               graphics.drawString(line1, 120, 150, 17);
            }
            String confirmLabel = "确定";
            String exitLabel = "退出";
            graphics.setColor(255, 255, 255);
            // Anchor 40 (RIGHT | BOTTOM) places the exit label in the bottom-right corner; anchor
            // 36 (LEFT | BOTTOM) places the confirm label in the bottom-left corner.
            graphics.drawString(exitLabel, 240, 320, 40);
            graphics.drawString(confirmLabel, 0, 320, 36);
            return;
         }
         case 8:
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setClip(2, 2, 236, 316);
            graphics.drawImage(digitImages2[1], 120, 3 + menuCursor, 17);
            break;
         case 10:
            drawLoadingScreen(graphics);
            // Drawing the loading screen sets running, so loading starts only after this screen
            // has been shown once.
            running = true;
            return;
         case 11:
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            // the picture opens from the centre
            if (cameraX2 < 9) {
               graphics.setColor(255, 245, 126);
               // Over ticks 0 to 8 the clip grows from the screen centre; each tick adds 24 x 32
               // pixels. Example: at tick 5 the clip is 120 x 160, starting at (60, 80).
               graphics.setClip(120 - cameraX2 * 240 / 20, 160 - cameraX2 * 320 / 20, cameraX2 * 240 / 10,
                     cameraX2 * 320 / 10);
            } else {
               graphics.setClip(0, 0, 240, 320);
            }
            graphics.drawImage(backBuffer, 0, 0, 20);
            return;
         case 12:
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            // clickTimer above 10 rises from dark (0 at 15) toward bright, 6 to 10 is white, and 5
            // and below fades out to black at 0. Values above 15 would give a negative colour.
            if (clickTimer > 10) {
               graphics.setColor(50 * (15 - clickTimer), 50 * (15 - clickTimer), 50 * (15 - clickTimer));
            } else if (clickTimer > 5) {
               graphics.setColor(255, 255, 255);
            } else {
               graphics.setColor(50 * clickTimer, 50 * clickTimer, 50 * clickTimer);
            }
            graphics.drawString(dialogText, 120, 150, 17);
            return;
         case 26:
            drawFadeIn(graphics);
            return;
         case 27:
            drawFadeOut(graphics);
            return;
         case 44: {
            // The script advances inside paint, and dirty is set again so the world is redrawn on
            // the next frame.
            advanceScript();
            dirty = true;
            if (dialogText != null) {
               // reveal the text one character at a time, 12 characters per page
               if (textProgress % 12 < 11 && textProgress < dialogText.length() - 1) {
                  textProgress++;
               }
               // This clamp also covers text shorter than one character: with empty text
               // textProgress becomes -1, and substring(0, 0) then gives an empty page.
               if (textProgress >= dialogText.length() - 1) {
                  textProgress = dialogText.length() - 1;
               }
               // The page runs from the start of the current 12-character block up to the revealed
               // character. It is shown on two lines of up to 6 characters each.
               String page = dialogText.substring(textProgress / 12 * 12, textProgress + 1);
               graphics.drawImage(dialogBoxImage, 0, 272, 20);
               graphics.setColor(0, 0, 0);
               // Anchor 24 (RIGHT | TOP) right-aligns the speaker name just left of the text at x
               // 80.
               graphics.drawString(speakerName + "：", 78, 277, 24);
               graphics.drawString(page.substring(0, 6 <= page.length() ? 6 : page.length()), 80, 277, 20);
               if (page.length() > 6) {
                  graphics.drawString(page.substring(6, page.length()), 80, 297, 20);
               }
            }
            return;
         }
         case 52:
            // The icon slides left by 8 pixels per tick as clickTimer falls from 10.
            graphics.drawImage(fontImages[19], 176 - (10 - clickTimer << 3) + cameraX3, 120 + cameraY2 + 64, 20);
            return;
         case 66:
            graphics.drawImage(cursorImage2, 0, 266, 0);
            drawHud(graphics);
            return;
         case 67:
            graphics.drawImage(cursorImage2, 0, 266, 0);
            drawSelector(graphics);
            return;
         case 70: {
            if (inputMode == 2) {
               graphics.drawImage(player.targetImage, player.targetPos[0] + cameraX3, player.targetPos[1] + cameraY2, 3);
            }
            graphics.drawImage(sprites[0], 36, 280, 20);
            // The health bar is clipped to 70 × health / 100 pixels. Example: health 50 gives 35
            // pixels. This assumes health stays between 0 and 100.
            graphics.setClip(94, 297, 70 * player.health / 100, 6);
            graphics.drawImage(sprites[1], 94, 297, 20);
            // switch to the other weapon when the current one is empty
            if (player.ammo[player.weapon] <= 0) {
               int otherWeapon;
               if (player.weapon == 0) {
                  otherWeapon = 1;
               } else {
                  otherWeapon = 0;
               }
               if (player.ammo[otherWeapon] > 0) {
                  player.weapon = otherWeapon;
               }
            }
            if (player.ammo[player.weapon] > 0) {
               if (player.weapon == 0) {
                  graphics.setClip(178, 289, 13, 10);
                  graphics.drawImage(sprites[4 + player.weapon], 178, 290, 20);
               } else if (player.weapon == 1) {
                  graphics.setClip(180, 291, 11, 8);
                  graphics.drawImage(sprites[4 + player.weapon], 180, 291, 20);
               }
               graphics.setClip(200, 294, 6, 8);
               // The ammo digit strip is read through a 6-pixel window and shifted by ammo × 6.
               // Example: 3 rounds shifts the strip 18 pixels left.
               graphics.drawImage(sprites[3], 200 - player.ammo[player.weapon] * 6, 294, 20);
            }
            graphics.setClip(0, 0, 240, 320);
            if (hudFlashTimer > 0) {
               // The flash timer counts down inside paint and shows the image on even values, so
               // it blinks and its speed depends on how often the screen repaints.
               hudFlashTimer--;
               if (hudFlashTimer % 2 == 0) {
                  graphics.drawImage(sprites[2], 80, 296, 20);
               }
            }
            return;
         }
         default:
            break;
      }
   }
}
