/*
 * Draws one unit's character from shared images: a two-frame body over a ten-frame strip, the
 * actors layered on it, and a timed action effect with its overlays. setMode picks the strip's
 * frame range, setActors the layers, setAction the effect images and timing, and setTarget the
 * unit whose facing and position effects follow. update, given the current time, advances the
 * blink, frame and action clocks that render, renderActor and renderOverlay read. effectOffset is
 * shared: render uses it for action 15 and renderOverlay for actions 10 and 51.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * CharacterRenderer 类用于渲染游戏中的角色和Actor，包括动画、效果等。
 */
public final class CharacterRenderer {

    // 图片偏移量
    private static int offsetX = -16;
    /**
     * Both offsets shift the actor, action and overlay drawing in render and renderActor, but not
     * the body and strip drawn in render, nor anything in renderOverlay.
     */
    private static int offsetY = -2;

    private static Image bodyImage; // 角色主体图片

    private static Image effectImage; // 角色效果图片

    private static int bodyHalfWidth; // 角色主体图片宽度的一半

    private static int bodyHeight; // 角色主体图片高度

    private static int effectFrameWidth; // 角色效果图片每帧宽度

    private static int effectHeight;  // 角色效果图片高度

    /**
     * The wider of one body frame and one strip frame, set when the shared images load.
     */
    public static int maxRadius;

    /**
     * Total body plus strip height: y minus this is the top of the body, so the position passed to
     * render marks the bottom of the stack.
     */
    public static int footOffset;

    /**
     * Set by setMode to an inclusive range within 0 to 9, through which update cycles frameIndex.
     */
    private int modeMinFrame; // 动画最小帧

    private int modeMaxFrame; // 动画最大帧

    private int frameIndex; // 当前帧索引

    private long frameTime; // 上一次帧更新时间

    public Actor[] actors; // 渲染的Actor数组

    /**
     * 0 is idle; update sets -1 when action 16 passes 7000 ms; setAction casts its int into this
     * byte.
     */
    private byte action = 0; // 当前动作

    private int mainAnchorX; // 主图片X坐标

    private int mainAnchorY; // 主图片Y坐标

    private int secondAnchorX; // 第二图片X坐标

    private int secondAnchorY; // 第二图片Y坐标

    public int overlayOffsetX; // 覆盖图片X偏移量

    public int overlayOffsetY; // 覆盖图片Y偏移量

    private Image mainImage; // 主图片

    private Image secondImage; // 第二图片

    public Image overlayImage; // 覆盖图片

    public Unit target; // 目标单位

    private Image specialImage; // 具体动作的图片

    private int specialHalfWidth;// 具体动作图片宽度的一半

    private int specialHeight; // 具体动作图片高度

    private int mainFrameWidth; // 主图片每帧宽度

    private int mainFrameHeight; // 主图片每帧高度

    private int secondFrameWidth; // 第二图片每帧宽度

    private int secondFrameHeight;// 第二图片每帧高度

    private int mainFrameIndex; // 主图片当前帧索引

    private int secondFrameIndex; // 第二图片当前帧索引

    private int overlayFrameIndex; // 覆盖图片当前帧索引

    private int mainFrameCount; // 主图片总帧数

    private int secondFrameCount; // 第二图片总帧数

    private int overlayFrameCount; // 覆盖图片总帧数

    private long frameAdvanceTime; // 上次帧推进时间

    private long actionStartTime; // 动作开始时间

    /**
     * Holds a drawRegion transform: 0, 5, 3 and 6 are none, 90, 180 and 270 degrees, cycled by
     * update during action 15.
     */
    private int overlayRotation = 0; // 覆盖图片变换方式

    private int altFrame; // 两帧交替状态（0/1）

    private long altFrameTime; // 上次交替状态更新时间

    private long lastBlinkEnd; // 上一次眨眼结束时间

    private boolean blinking; // 是否正在眨眼

    private int blinkCounter; // 眨眼计数器

    /**
     * Grows by 3 per draw call: render uses it as the spread of action 15's second image,
     * renderOverlay as the slide and phase of actions 10 and 51; -20 is its rest value.
     */
    private int effectOffset = -20;

    /**
     * renderOverlay wraps effectOffset back to -20 once it reaches this value.
     */
    private int effectLimit = 30;

    /**
     * Facing seen by renderOverlay last time; a change restarts action 10's slide at -15.
     */
    private int lastTargetFacing = 2;

    /**
     * The images and sizes derived from them are static, so they load once for all renderers.
     */
    public CharacterRenderer() {
        if (bodyImage == null || effectImage == null) {
            ImageLoader.load("/character.dat");
            bodyImage = ImageLoader.getImage(0);
            effectImage = ImageLoader.getImage(21);
            // Half the width is one frame: column 0 front, column 1 back, matching bodyFrame in
            // render.
            bodyHalfWidth = bodyImage.getWidth() / 2;
            bodyHeight = bodyImage.getHeight();
            // Ten frames across, one for each frameIndex value 0 to 9 that setMode uses.
            effectFrameWidth = effectImage.getWidth() / 10;
            effectHeight = effectImage.getHeight();
            maxRadius = effectFrameWidth > bodyHalfWidth ? effectFrameWidth : bodyHalfWidth;
            footOffset = effectHeight + bodyHeight;
            specialImage = null;
        }
    }

    /**
     * 设置渲染的Actor数组
     *
     * @param actors 设置渲染的Actor数组
     * @param sort   是否按深度对Actor进行排序
     */
    public final void setActors(Actor[] actors, boolean sort) {
        // The array is kept by reference, so sorting also reorders the caller's array.
        this.actors = actors;
        if (!sort) {
            return;
        }
        // Exchange sort by ascending depth, so render draws lower depths first and higher ones on
        // top; equal depths are not swapped, and every element must be non-null because depth is
        // read. Example: [3,1,2] becomes [1,3,2] at i=0, then [1,2,3] at i=1.
        for (int i = 0; i < this.actors.length - 1; i++) {
            for (int j = i + 1; j < this.actors.length; j++) {
                if (this.actors[j].depth < this.actors[i].depth) {
                    Actor actor = this.actors[j];
                    this.actors[j] = this.actors[i];
                    this.actors[i] = actor;
                }
            }
        }
    }

    /**
     * 动画更新
     *
     * @param currentTime 当前时间
     */
    public final void update(long currentTime) {
        // blinking stays true through the call that started it and five counting calls; the sixth
        // call after the start clears it and records the end time.
        if (blinking) {
            if (blinkCounter < 5) {
                blinkCounter++;
            } else {
                blinkCounter = 0;
                blinking = false;
                lastBlinkEnd = currentTime;
            }
        } else {
            // A new blink can start only 6000 ms after the last one ended, and then only when
            // RandomUtil.nextInt(10) returns 0 on that call.
            blinking = currentTime - lastBlinkEnd > 6000L && RandomUtil.nextInt(10) == 0;
        }
        // altFrame alternates 0/1 about every 100 ms and selects the row for type 12 actors.
        if (currentTime - altFrameTime > 100L) {
            altFrame = (altFrame + 1) % 2;
            altFrameTime = currentTime;
        }
        // frameIndex steps every 200 ms within the setMode range and wraps; for example type 1
        // with facing 0 runs 1, 2, 3, 4, 1.
        if (currentTime - frameTime > 200L) {
            frameIndex++;
            if (frameIndex > modeMaxFrame) {
                frameIndex = modeMinFrame;
            }
            frameTime = currentTime;
            if (action == 15) {
                // Action 15 turns the overlay a quarter turn per step through transforms 0, 5, 3,
                // 6 and back to 0.
                overlayRotation = overlayRotation == 0 ? 5 : overlayRotation == 5 ? 3 : overlayRotation == 3 ? 6 : 0;
            }
        }
        // With no action, nothing below applies, so action frames and timeouts are left untouched.
        if (action == 0) {
            return;
        }
        if (action == 14) {
            // Action 14 slides the overlay: X moves by 5 toward -5 and stops there, Y climbs by 4
            // up to 30. From setAction's 0,0, X reaches -5 in one call and Y reaches 30 on the
            // eighth (28, then capped).
            if (overlayOffsetX > -5) {
                overlayOffsetX = overlayOffsetX - 5 < -5 ? -5 : overlayOffsetX - 5;
            } else if (overlayOffsetX < -5) {
                overlayOffsetX = overlayOffsetX + 5 > -5 ? -5 : overlayOffsetX + 5;
            }
            if (overlayOffsetY < 30) {
                if (overlayOffsetY < 30) {
                    overlayOffsetY = overlayOffsetY + 4 > 30 ? 30 : overlayOffsetY + 4;
                } else {
                    overlayOffsetY = overlayOffsetX - 4 < 30 ? 30 : overlayOffsetY - 4;
                }
            }
            // Once X has settled, the overlay is drawn rotated 270 degrees.
            if (overlayOffsetX == -5) {
                overlayRotation = 6;
            }
        } else if (action == 16) {
            // After 7000 ms action becomes -1: render stops drawing the pointer, but the overlay
            // is still drawn until the 10000 ms reset below.
            if (currentTime - actionStartTime >= 7000L) {
                action = -1;
            }
        }
        // Action frames step every 100 ms; a zero count leaves that index alone, which also keeps
        // the modulo from dividing by zero.
        if (currentTime - frameAdvanceTime > 100L) {
            if (mainFrameCount != 0) {
                mainFrameIndex = (mainFrameIndex + 1) % mainFrameCount;
            }
            if (secondImage != null && secondFrameCount != 0) {
                secondFrameIndex = (secondFrameIndex + 1) % secondFrameCount;
            }
            if (overlayImage != null && overlayFrameCount != 0) {
                overlayFrameIndex = (overlayFrameIndex + 1) % overlayFrameCount;
            }
            frameAdvanceTime = currentTime;
        }
        // Actions end 10000 ms after actionStartTime; setAction's negative delays move that start
        // back, so action 10's -7000 leaves 3000 ms.
        if (currentTime - actionStartTime >= 10000L) {
            boolean handled = false;
            switch (action) {
                case 14: // 动作结束后切换到动作 15
                    if (target != null) {
                        target.renderer.setAction(15);
                    }
                    // handled keeps action 14 out of the reset below; when the target's renderer
                    // is this one, setAction(15) has already replaced the action and restarted its
                    // clock.
                    handled = true;
                    break;
                default:
                    break;
            }
            if (!handled) {
                // mainImage and overlayImage stay assigned, but with action 0 neither render,
                // renderActor nor renderOverlay draws them.
                action = 0;
                specialImage = null;
                secondImage = null;
                if (target != null) {
                    target.reset();
                }
                effectOffset = -20;
                overlayRotation = 0;
            }
        }
    }


    /**
     * 渲染角色和Actor
     *
     * @param graphics 图形上下文
     * @param x        渲染位置的X坐标
     * @param y        渲染位置的Y坐标
     */
    public final void render(Graphics graphics, int x, int y) {
        // 0 selects the front body frame (frameIndex 0 to 4), 1 the back one; the same value is
        // passed on to renderActor.
        int bodyFrame = 0;
        if (frameIndex < 0 || frameIndex > 4) {
            bodyFrame = 1;
        }
        // A special image replaces the body, strip and actors; actions 11 and 15 set one.
        if (specialImage != null) {
            graphics.drawRegion(specialImage, bodyFrame * specialHalfWidth, 0, specialHalfWidth, specialHeight, 0, x - 1, y - footOffset, Graphics.TOP | Graphics.HCENTER);
        } else {
            // The body's top sits at y - footOffset, so it rests on the strip drawn next.
            graphics.drawRegion(bodyImage, bodyFrame * bodyHalfWidth, 0, bodyHalfWidth, bodyHeight, 0, x - 1, y - footOffset, Graphics.TOP | Graphics.HCENTER);
            graphics.drawRegion(effectImage, effectFrameWidth * frameIndex, 0, effectFrameWidth, effectHeight, 0, x, y - effectHeight - 1, Graphics.TOP | Graphics.HCENTER);
            // Actors draw in array order, so after a sorted setActors greater depths cover smaller
            // ones; null slots are skipped.
            for (int index = 0; index < actors.length; index++) {
                if (actors[index] == null) {
                    continue;
                }
                if (actors[index].image != null) {
                    renderActor(actors[index], graphics, x, y, bodyFrame);
                } else {
                    // An actor without an image gets a placeholder from Resources.createFrameImage
                    // and a sprite request by its id, and is not drawn this frame.
                    actors[index].image = Resources.createFrameImage();
                    Protocol.requestSprite(actors[index].id);
                }
            }
        }
        if (action != 0) {
            if (action == 15) {
                if (secondImage != null) {
                    // effectOffset starts at 3 from setAction(15) and grows by 3 per render call,
                    // not by time: 3 to 15 draw four squares of that size spreading diagonally
                    // from the second anchor and turning with overlayRotation; from 18 on, two
                    // fixed copies without the top 5 rows are drawn.
                    if (effectOffset > 15) {
                        graphics.drawRegion(secondImage, 0, 5, secondImage.getWidth(), secondImage.getHeight() - 5, 0, x - 15 + offsetX, y - footOffset + 35 + offsetY, 0);
                        graphics.drawRegion(secondImage, 0, 5, secondImage.getWidth(), secondImage.getHeight() - 5, 0, x + 15 + offsetX, y - footOffset + 38 + offsetY, 0);
                    } else {
                        graphics.drawRegion(secondImage, 0, 0, effectOffset, effectOffset, overlayRotation, x + secondAnchorX - effectOffset + offsetX, y - footOffset + secondAnchorY - effectOffset + offsetY, 0);
                        graphics.drawRegion(secondImage, 0, 0, effectOffset, effectOffset, overlayRotation, x + secondAnchorX - effectOffset + offsetX, y - footOffset + secondAnchorY + effectOffset + offsetY, 0);
                        graphics.drawRegion(secondImage, 0, 0, effectOffset, effectOffset, overlayRotation, x + secondAnchorX + effectOffset + offsetX, y - footOffset + secondAnchorY - effectOffset + offsetY, 0);
                        graphics.drawRegion(secondImage, 0, 0, effectOffset, effectOffset, overlayRotation, x + secondAnchorX + effectOffset + offsetX, y - footOffset + secondAnchorY + effectOffset + offsetY, 0);
                    }
                    effectOffset += 3;
                }
            } else if (action == 16) {
                // The pointer goes on DeviceScreen.screenGraphics rather than the given graphics:
                // right of x when the target faces 3, otherwise left of x by its width plus 6.
                // target must be set here.
                if (target.facing == 3) {
                    DeviceScreen.screenGraphics.drawImage(Resources.pointerImage, x + 4, y - 20, 0);
                } else {
                    DeviceScreen.screenGraphics.drawImage(Resources.pointerImage, x - 6 - Resources.pointerImage.getWidth(), y - 20, 0);
                }
            }

            if (overlayImage != null) {
                // Overlay frames sit side by side, so overlayFrameCount from setAction must be
                // non-zero here.
                int frameWidth = overlayImage.getWidth() / overlayFrameCount;
                graphics.drawRegion(overlayImage, frameWidth * overlayFrameIndex, 0, frameWidth, overlayImage.getHeight(), overlayRotation, x + overlayOffsetX + offsetX, y - footOffset + overlayOffsetY + offsetY, 0);
            }
        }
    }

    /**
     * 渲染Actor
     *
     * @param actor    要渲染的Actor
     * @param graphics 图形上下文
     * @param x        渲染位置的X坐标
     * @param y        渲染位置的Y坐标
     * @param frame    主体帧（0 或 1）
     */
    public final void renderActor(Actor actor, Graphics graphics, int x, int y, int frame) {
        if (actor.type == 12) {
            // Type 12 actors alternate rows on altFrame. Stationary actors take their row from
            // the mode frame (0 to 9). Moving actors use the front/back frame passed in.
            graphics.drawRegion(actor.image, 0, actor.frameHeight * altFrame, actor.frameWidth, actor.frameHeight, 0, x + actor.offsetX + offsetX, y - footOffset + actor.offsetY + offsetY, 0);
        } else if (!actor.isMoving()) {
            graphics.drawRegion(actor.image, 0, actor.frameHeight * frameIndex, actor.frameWidth, actor.frameHeight, 0, x + actor.offsetX + offsetX, y - footOffset + actor.offsetY + offsetY, 0);
        } else {
            // A moving type 4 actor is the layer that action images replace; idle or without a
            // main image, it shows the blink icon while blinking and its own frame otherwise.
            if (actor.type == 4) {
                if (action == 0 || mainImage == null) {
                    // The 18x7 blink icon row follows frame, and its position shifts by one pixel
                    // between front and back facing.
                    if (blinking) {
                        if (isFrontFacing()) {
                            graphics.drawRegion(Resources.blinkIcon, 0, frame * 7, 18, 7, 0, x + 6 + offsetX, y - footOffset + 14 + offsetY, 0);
                            return;
                        }
                        graphics.drawRegion(Resources.blinkIcon, 0, frame * 7, 18, 7, 0, x + 5 + offsetX, y - footOffset + 13 + offsetY, 0);
                        return;
                    }
                    graphics.drawRegion(actor.image, 0, actor.frameHeight * frame, actor.frameWidth, actor.frameHeight, 0, x + actor.offsetX + offsetX, y - footOffset + actor.offsetY + offsetY, 0);
                    return;
                }
                // Main image rows hold mainFrameCount front frames, then the back frames in
                // reverse, so a back frame uses row 2*count - 1 - index: with count 3, index 0 is
                // row 5 and index 2 is row 3.
                int mainFrame = mainFrameIndex;
                if (!isFrontFacing()) {
                    mainFrame = (mainFrameCount << 1) - 1 - mainFrame;
                }
                if (secondImage == null) {
                    graphics.drawRegion(mainImage, 0, mainFrameHeight * mainFrame, mainFrameWidth, mainFrameHeight, 0, x + mainAnchorX + offsetX, y - footOffset + mainAnchorY + offsetY, 0);
                    return;
                } else {
                    // Slots 0 to 6 adjust the main draw and 7 to 13 the second: source x, source
                    // y, width, height, transform, then screen x and y; all stay 0 except for
                    // action 12.
                    int[] adjustments = new int[14];

                    switch (action) {
                        case 12:
                            // Action 12 crops 8 rows off the top of the second frame, lowers it by
                            // 9 and shifts it 1 right when front facing, 1 left otherwise.
                            adjustments[8] = 8;
                            adjustments[10] = -8;
                            adjustments[13] = 9;
                            if (isFrontFacing()) {
                                adjustments[12] = 1;
                            } else {
                                adjustments[12] = -1;
                            }
                    }

                    // frame is reused as the second image's row, reversed for back facing in the
                    // same way as the main row.
                    frame = secondFrameIndex;
                    if (!isFrontFacing()) {
                        frame = (secondFrameCount << 1) - 1 - frame;
                    }
                    graphics.drawRegion(mainImage, adjustments[0], mainFrameHeight * mainFrame + adjustments[1], mainFrameWidth + adjustments[2], mainFrameHeight + adjustments[3], adjustments[4], x + mainAnchorX + offsetX + adjustments[5], y - footOffset + mainAnchorY + offsetY + adjustments[6], 0);
                    graphics.drawRegion(secondImage, adjustments[7], secondFrameHeight * frame + adjustments[8], secondFrameWidth + adjustments[9], secondFrameHeight + adjustments[10], adjustments[11], x + secondAnchorX + offsetX + adjustments[12], y - footOffset + secondAnchorY + offsetY + adjustments[13], 0);
                    return;
                }
            }
            // Other moving actors take row 0 or 1 from the body frame render passed in.
            graphics.drawRegion(actor.image, 0, actor.frameHeight * frame, actor.frameWidth, actor.frameHeight, 0, x + actor.offsetX + offsetX, y - footOffset + actor.offsetY + offsetY, 0);
            return;
        }
    }


    /**
     * 渲染动作特效
     *
     * @param graphics 图形上下文
     * @param cameraX  摄像机X坐标
     * @param cameraY  摄像机Y坐标
     */
    public final void renderOverlay(Graphics graphics, int cameraX, int cameraY) {
        // Positions come from the target's offsets minus the camera rather than from a screen
        // position; only actions 10 and 51 draw.
        if (overlayImage == null) {
            return;
        }
        // pos holds x, y, transform and a width trim; other actions leave it zero and draw
        // nothing, though effectOffset still advances.
        int[] pos = new int[4];
        switch (action) {
            case 10:
                if (target == null) {
                    break;
                }
                // A change of facing restarts the slide at -15, so the effect begins again on its
                // new side.
                if (lastTargetFacing != target.facing) {
                    lastTargetFacing = target.facing;
                    effectOffset = -15;
                }
                // Facing 0 places the effect below the target moving down, 1 above moving up, 2 to
                // the right moving right, any other to the left moving left; the slide applies
                // only once effectOffset is 0 or more.
                if (target.facing == 0) {
                    pos[0] = target.offsetX - 15;
                    pos[1] = target.offsetY + 5;
                    pos[2] = 7;
                    if (effectOffset >= 0) {
                        pos[1] += effectOffset;
                    }
                } else if (target.facing == 1) {
                    pos[0] = target.offsetX - 15;
                    pos[1] = target.offsetY - 60;
                    pos[2] = 7;
                    if (effectOffset >= 0) {
                        pos[1] -= effectOffset;
                    }
                } else if (target.facing == 2) {
                    pos[0] = target.offsetX + 20;
                    pos[1] = target.offsetY - 25;
                    pos[2] = 2;
                    if (effectOffset >= 0) {
                        pos[0] += effectOffset;
                    }
                } else {
                    pos[0] = target.offsetX - 65;
                    pos[1] = target.offsetY - 25;
                    pos[2] = 0;
                    if (effectOffset >= 0) {
                        pos[0] -= effectOffset;
                    }
                }
                break;
            case 51:
                // Action 51 needs a target; facings 0 and 1 use rotated frames (transforms 6 and
                // 5) trimmed by 35 pixels of width.
                if (target.facing == 0) {
                    pos[0] = target.offsetX - 10;
                    pos[1] = target.offsetY + 10;
                    pos[2] = 6;
                    pos[3] = 35;
                } else if (target.facing == 1) {
                    pos[0] = target.offsetX - 10;
                    pos[1] = target.offsetY - 50;
                    pos[2] = 5;
                    pos[3] = 35;
                } else if (target.facing == 2) {
                    pos[0] = target.offsetX - 7;
                    pos[1] = target.offsetY - 14;
                    pos[2] = 2;
                } else {
                    pos[0] = target.offsetX - 50;
                    pos[1] = target.offsetY - 14;
                    pos[2] = 0;
                }
                break;
        }
        // The step happens before drawing, so the phase comes from the new value: from -20 it runs
        // -17, -14, up to 28, then 31 wraps to -20.
        effectOffset += 3;
        if (effectOffset >= effectLimit) {
            effectOffset = -20;
        }
        int frameWidth = overlayImage.getWidth() / overlayFrameCount;
        switch (action) {
            case 10:
                // At 0 or below, frame 2 shows on even values only, so it flickers; 1 to 15 show
                // frame 1; higher values show frame 0.
                if (effectOffset <= 0) {
                    if (effectOffset % 2 == 0) {
                        graphics.drawRegion(overlayImage, frameWidth << 1, 0, frameWidth, overlayImage.getHeight(), pos[2], pos[0] - cameraX, pos[1] - cameraY, 0);
                    }
                } else if (effectOffset <= 15) {
                    graphics.drawRegion(overlayImage, frameWidth, 0, frameWidth, overlayImage.getHeight(), pos[2], pos[0] - cameraX, pos[1] - cameraY, 0);
                } else {
                    graphics.drawRegion(overlayImage, 0, 0, frameWidth, overlayImage.getHeight(), pos[2], pos[0] - cameraX, pos[1] - cameraY, 0);
                }
                break;
            case 51:
                // Below 20, frame 0 shows on odd values only; 20 to 34 show frame 1; from 35
                // nothing is drawn.
                if (effectOffset < 20) {
                    if (effectOffset % 2 != 0) {
                        graphics.drawRegion(overlayImage, 0, 0, frameWidth - pos[3], overlayImage.getHeight(), pos[2], pos[0] - cameraX, pos[1] - cameraY, 0);
                    }
                } else if (effectOffset < 35) {
                    graphics.drawRegion(overlayImage, frameWidth, 0, frameWidth - pos[3], overlayImage.getHeight(), pos[2], pos[0] - cameraX, pos[1] - cameraY, 0);
                }
                break;
        }

    }

    /**
     * 设置角色动画模式
     *
     * @param type     动画类型
     * @param facing  朝向，0 时使用正面帧
     */
    public final void setMode(int type, byte facing) {
        // Type 0 holds one frame and type 1 cycles four; facing 0 picks front frames (0 to 4), any
        // other value back frames (5 to 9). Other types keep the previous range but still restart
        // at its first frame.
        switch (type) {
            case 0:
                if (facing == 0) {
                    modeMinFrame = 0;
                    modeMaxFrame = 0;
                } else {
                    modeMinFrame = 9;
                    modeMaxFrame = 9;
                }
                break;
            case 1:
                if (facing == 0) {
                    modeMinFrame = 1;
                    modeMaxFrame = 4;
                } else {
                    modeMinFrame = 5;
                    modeMaxFrame = 8;
                }
                break;
        }
        // Restarting the clock gives the first frame a full 200 ms before update advances it.
        frameTime = System.currentTimeMillis();
        frameIndex = modeMinFrame;
    }

    public final boolean isFrontFacing() {
        // In setMode's layout frames 0 to 4 face front, so the back frames 5 to 9 make this false.
        if (frameIndex >= 0 && frameIndex <= 4) {
            return true;
        }
        return false;
    }

    public final void setAction(int type) {
        // Images, main anchors and overlay offsets are cleared first, but frame counts and second
        // anchors are not, so an action that does not set them keeps the previous values.
        mainImage = null;
        secondImage = null;
        overlayImage = null;
        specialImage = null;
        mainAnchorX = 0;
        mainAnchorY = 0;
        overlayOffsetX = 0;
        overlayOffsetY = 0;
        overlayFrameIndex = 0;
        action = (byte) type;
        // A negative delay shortens the action; 0 gives it the full 10000 ms in update.
        int delay = 0;
        switch (action) {
            case 1:
                mainAnchorY = 13;
                mainImage = Resources.action1Image;
                mainFrameCount = 3;
                break;
            case 2:
                mainAnchorY = 12;
                mainAnchorX = 6;
                mainImage = Resources.action2Image;
                overlayImage = Resources.action2Overlay;
                mainFrameCount = 1;
                overlayFrameCount = 3;
                break;
            case 3:
                mainAnchorY = 10;
                mainAnchorX = 6;
                mainImage = Resources.action3Image;
                mainFrameCount = 2;
                break;
            case 4:
                overlayOffsetX = -4;
                overlayOffsetY = -17;
                mainAnchorX = 5;
                mainAnchorY = 11;
                mainImage = Resources.action4Image;
                overlayImage = Resources.action4Overlay;
                mainFrameCount = 1;
                overlayFrameCount = 2;
                break;
            case 5:
                mainAnchorX = 5;
                mainAnchorY = 11;
                mainImage = Resources.action5Image;
                mainFrameCount = 1;
                break;
            case 6:
                mainAnchorY = 12;
                mainAnchorX = 6;
                mainImage = Resources.action2Image;
                mainFrameCount = 1;
                break;
            case 7:
                mainAnchorY = 12;
                mainAnchorX = 5;
                mainImage = Resources.action7Image;
                mainFrameCount = 1;
                break;
            case 8:
                mainAnchorY = 12;
                mainAnchorX = 6;
                mainImage = Resources.action8Image;
                mainFrameCount = 1;
                break;
            case 10:
                overlayImage = Resources.action10Overlay;
                overlayFrameIndex = 0;
                overlayFrameCount = 3;
                mainFrameCount = 1;
                delay = -7000;
                break;
            case 11:
                mainFrameCount = 1;
                specialImage = Resources.action11Image;
                specialHalfWidth = specialImage.getWidth() / 2;
                specialHeight = specialImage.getHeight();
                delay = -5000;
                break;
            case 12:
                mainAnchorX = 5;
                mainAnchorY = 11;
                mainImage = Resources.action5Image;
                mainFrameCount = 1;
                secondAnchorX = 6;
                secondAnchorY = 10;
                secondImage = Resources.action3Image;
                secondFrameCount = 2;
                break;
            case 13:
                mainAnchorX = 5;
                mainAnchorY = 11;
                mainImage = Resources.action5Image;
                mainFrameCount = 1;
                secondAnchorY = 13;
                secondImage = Resources.action1Image;
                secondFrameCount = 3;
                break;
            case 14:
                overlayImage = Resources.action14Overlay;
                overlayFrameCount = 1;
                delay = -9000;
                break;
            case 15:
                mainFrameCount = 1;
                overlayImage = Resources.action15Overlay;
                overlayFrameCount = 3;
                overlayOffsetX = -5;
                overlayOffsetY = 30;
                secondFrameCount = 1;
                secondImage = Resources.action15SecondImage;
                secondAnchorX = -5;
                secondAnchorY = 30;
                // Starts render's spread at 3; effectOffset has to stay positive while render uses
                // it as a region size.
                effectOffset = 3;
                specialImage = Resources.action11Image;
                specialHalfWidth = specialImage.getWidth() / 2;
                specialHeight = specialImage.getHeight();
                delay = -8000;
                break;
            case 16:
                mainAnchorY = 12;
                mainAnchorX = 6;
                mainImage = Resources.action2Image;
                overlayImage = Resources.action2Overlay;
                mainFrameCount = 1;
                overlayFrameCount = 3;
                break;
            case 51:
                overlayImage = Resources.action51Overlay;
                overlayFrameIndex = 0;
                overlayFrameCount = 2;
                mainFrameCount = 1;
                delay = -5000;
                break;
        }
        // Action 0 leaves the timers and frame sizes as they were.
        if (action != 0) {
            if (mainImage != null) {
                mainFrameWidth = mainImage.getWidth();
                // Each action image stacks count front rows over count back rows, so a row is
                // height / (2 * count); action 1 with 3 frames has 6 rows.
                mainFrameHeight = mainImage.getHeight() / (mainFrameCount << 1);
            }

            if (secondImage != null) {
                secondFrameWidth = secondImage.getWidth();
                secondFrameHeight = secondImage.getHeight() / (secondFrameCount << 1);
            }
            mainFrameIndex = 0;
            actionStartTime = System.currentTimeMillis() + delay;
        }
    }

    /**
     * Turns actor along the larger gap toward target, ties going to the vertical: 2 right, 3 left,
     * 0 when target has the larger y, 1 otherwise. Example: actor (0,0) with target (10,-3) gives
     * 2, with target (5,5) gives 0. A null target leaves facing unchanged.
     */
    public final void setTarget(Unit actor, Unit target, boolean selfTarget) {
        if (target != null) {
            int actorX = actor.offsetX;
            int actorY = actor.offsetY;
            int targetX = target.offsetX;
            int targetY = target.offsetY;
            if (Math.abs(actorX - targetX) > Math.abs(actorY - targetY)) {
                if (actorX < targetX) {
                    actor.facing = 2;
                } else {
                    actor.facing = 3;
                }
            } else if (actorY < targetY) {
                actor.facing = 0;
            } else {
                actor.facing = 1;
            }
        }
        // selfTarget stores the acting unit itself as the target instead of the given target.
        this.target = selfTarget ? actor : target;
    }
}
