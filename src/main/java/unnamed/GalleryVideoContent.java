/*
 * Compose content lambda for one gallery video. It takes a modifier, two flags, a click callback,
 * the composer and change bits. When the first flag is true it renders VideoPlayer with the held
 * player, video id and poster URL. Otherwise it remembers a VideoSurfaceHolder and, keyed on it, a
 * dispose callback, a lifecycle effect, focus and pointer handlers and a click action. It then
 * emits one centered box node holding the poster image and the VideoControls. Remembered values
 * come back from composer slots in call order, so adding or reordering a remember step changes
 * what each step receives.
 */
package unnamed;

import androidx.compose.foundation.layout.FillElement;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;

public final class GalleryVideoContent implements Function6 {
    public final Player player;
    public final String videoId;
    public final String posterUrl;
    public final MediaCache videoState;
    public final String tag;

    public GalleryVideoContent(Player player, String videoId, String posterUrl, MediaCache videoState, String tag) {
        this.player = player;
        this.videoId = videoId;
        this.posterUrl = posterUrl;
        this.videoState = videoState;
        this.tag = tag;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6) {
        Modifier modifier = (Modifier) obj;
        boolean zBooleanValue = (Boolean) obj2;
        boolean zBooleanValue2 = (Boolean) obj3;
        Function0 onClick = (Function0) obj4;
        Composer composer = (Composer) obj5;
        int iIntValue = (Integer) obj6;
        // getClass() serves as a null check: it throws NullPointerException when modifier or
        // onClick is null.
        modifier.getClass();
        onClick.getClass();
        int i;
        // Each parameter owns three bits of the change mask: modifier 2/4 (mask 6), first flag
        // 16/32 (48), second flag 128/256 (384) and onClick 1024/2048 (3072). A slot is compared
        // only when the caller left it zero.
        if ((iIntValue & 6) == 0) {
            i = (composer.changedInstance(modifier) ? 4 : 2) | iIntValue;
        } else {
            i = iIntValue;
        }
        if ((iIntValue & 48) == 0) {
            i |= composer.changed(zBooleanValue) ? 32 : 16;
        }
        if ((iIntValue & 384) == 0) {
            i |= composer.changed(zBooleanValue2) ? 256 : 128;
        }
        if ((iIntValue & 3072) == 0) {
            i |= composer.changed(onClick) ? 2048 : 1024;
        }
        // The body is skipped only when i & 9363 equals 9362, meaning bit 0 is clear and bits 2,
        // 16, 128, 1024 and 8192 are all set.
        if (composer.shouldExecute(i & 1, (i & 9363) != 9362)) {
            String str = this.videoId;
            String str2 = this.posterUrl;
            if (zBooleanValue) {
                // The distinct keys 505243910 and 505451920 keep the two branches in separate
                // groups, so flipping the first flag replaces the content instead of reusing its
                // slots.
                composer.startReplaceGroup(505243910);
                Modifier b = androidx.compose.ui.platform.a.a(modifier, "gallery-video-fullscreen");
                // i << 3 & 7168 moves the second flag's bits into VideoPlayer's fourth slot. For
                // example, 256 << 3 = 2048 stays marked as changed.
                VideoPlayerKt.VideoPlayer(this.player, str, str2, zBooleanValue2, b, null, null, composer, i << 3 & 7168, 96);
                composer.endReplaceGroup(false);
            } else {
                composer.startReplaceGroup(505451920);
                MediaCache videoState = this.videoState;
                boolean zChangedState = composer.changedInstance(videoState);
                String tag = this.tag;
                boolean zChangedTag = zChangedState | composer.changedInstance(tag);
                int i2 = i & 112;
                // The holder is rebuilt when videoState or tag changes, or when the first flag's
                // slot reports changed (i & 112 == 32). Its key joins the tag and the flag, so tag
                // "card" gives "card:false" on this path.
                boolean zChangedInstance = zChangedTag | i2 == 32;
                Object objRememberedValue = composer.rememberedValue();
                EmptyMarker empty = ComposerConstants.EMPTY;
                if (zChangedInstance || objRememberedValue == empty) {
                    objRememberedValue = new VideoSurfaceHolder(videoState, tag + ":" + zBooleanValue, str);
                    composer.updateRememberedValue(objRememberedValue);
                }
                VideoSurfaceHolder holder = (VideoSurfaceHolder) objRememberedValue;
                boolean zChanged = composer.changed(holder);
                Object objRememberedValue2 = composer.rememberedValue();
                if (zChanged || objRememberedValue2 == empty) {
                    objRememberedValue2 = new ReleaseCallback(holder, (byte) 0);
                    composer.updateRememberedValue(objRememberedValue2);
                }
                // Keyed on the holder, so a new holder instance restarts the effect with a fresh
                // variant-0 ReleaseCallback.
                ChannelBuilder.DisposableEffect(holder, (Function1) objRememberedValue2, composer);
                // (i & 896) == 256 is the second flag's changed bit. The VideoEffect given to
                // lifecycleEffect is rebuilt when that flag, the holder, videoId or the first flag
                // changes.
                boolean zChanged2 = composer.changed(holder) | composer.changedInstance(str) | (i & 896) == 256 | i2 == 32;
                Object objRememberedValue3 = composer.rememberedValue();
                if (zChanged2 || objRememberedValue3 == empty) {
                    objRememberedValue3 = new VideoEffect(holder, str, zBooleanValue2, zBooleanValue);
                    composer.updateRememberedValue(objRememberedValue3);
                }
                ChannelBuilder.lifecycleEffect((Function0) objRememberedValue3, composer);
                ComposeScope companion = ComposeScope.companion;
                Modifier modifierE;
                if (zBooleanValue) {
                    composer.startReplaceGroup(1540335988);
                    composer.endReplaceGroup(false);
                    modifierE = companion;
                } else {
                    composer.startReplaceGroup(1540356034);
                    boolean zChanged4 = composer.changed(holder);
                    Object objRememberedValue4 = composer.rememberedValue();
                    if (zChanged4 || objRememberedValue4 == empty) {
                        objRememberedValue4 = new ReleaseCallback(holder, (byte) 1);
                        composer.updateRememberedValue(objRememberedValue4);
                    }
                    Modifier modifierC = androidx.compose.ui.focus.a.c(companion, (Function1) objRememberedValue4);
                    boolean zChanged5 = composer.changed(holder);
                    Object objRememberedValue5 = composer.rememberedValue();
                    if (zChanged5 || objRememberedValue5 == empty) {
                        objRememberedValue5 = new PointerHandler(holder, (byte) 0);
                        composer.updateRememberedValue(objRememberedValue5);
                    }
                    modifierE = TvControlsKt.tvButtonFocus(PointerInputs.pointerInput(modifierC, holder, (PointerInputEventHandler) objRememberedValue5), 14.0F, 1.02F, TvControlsKt.getContentColor(composer), composer, 432, 24);
                    composer.endReplaceGroup(false);
                }
                Modifier modifierE2 = ComposeObjects.clip(androidx.compose.ui.platform.a.a(modifier.then(modifierE),
                        zBooleanValue ? "gallery-video-fullscreen" : "gallery-video"), ShapeDefaults.cardShape);
                boolean zChanged6 = composer.changed(holder);
                Object objRememberedValue6 = composer.rememberedValue();
                if (zChanged6 || objRememberedValue6 == empty) {
                    objRememberedValue6 = new ReleaseCallback(holder, (byte) 2);
                    composer.updateRememberedValue(objRememberedValue6);
                }
                Modifier modifierD = androidx.compose.ui.layout.a.d(modifierE2, (Function1) objRememberedValue6);
                // No key is used, so one FocusRequester lives as long as this group stays in
                // composition.
                Object objRememberedValue7 = composer.rememberedValue();
                if (objRememberedValue7 == empty) {
                    objRememberedValue7 = new FocusRequester();
                    composer.updateRememberedValue(objRememberedValue7);
                }
                FocusRequester focusRequester = (FocusRequester) objRememberedValue7;
                // (i & 7168) == 2048 means onClick's slot reports changed, so the action is
                // rebuilt to capture the new callback.
                boolean zChanged3 = composer.changed(holder) | composer.changedInstance(str) | (i & 7168) == 2048;
                Object objRememberedValue8 = composer.rememberedValue();
                if (zChanged3 || objRememberedValue8 == empty) {
                    objRememberedValue8 = new StoreTaskRunner(holder, str, onClick, (byte) 5);
                    composer.updateRememberedValue(objRememberedValue8);
                }
                Modifier modifierD2 = androidx.compose.foundation.a.d(modifierD, focusRequester, null, false, null, (Function0) objRememberedValue8, 28);
                MeasurePolicy measurePolicyBoxMeasurePolicy = BoxLayout.boxMeasurePolicy(Alignments.center, false);
                long keyHash = composer.compositeKeyHash;
                // The 64-bit key hash is folded to an int by XORing its halves. For example,
                // 0x1_00000002 gives 1 ^ 2 = 3.
                int i3 = (int) (keyHash ^ keyHash >>> 32);
                CompositionContext compositionContextCurrentCompositionLocalScope = composer.currentCompositionLocalScope();
                Modifier modifierMaterialize = DelayKt.materialize(composer, modifierD2);
                ComposeNodeCompanion.instance.getClass();
                ApplyBlock constructor = ComposeNodeFactories.constructor;
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(constructor);
                } else {
                    composer.useNode();
                }
                ComposeNodeSetter.set(composer, ComposeNodeFactories.SetMeasurePolicy, measurePolicyBoxMeasurePolicy);
                ComposeNodeSetter.set(composer, ComposeNodeFactories.SetDensity, compositionContextCurrentCompositionLocalScope);
                ComposeNodeProperty composeNodeProperty = ComposeNodeFactories.SetLayoutDirection;
                // The key hash is written only on insertion or when the remembered slot holds a
                // different value.
                if (composer.inserting || !ComposeObjects.objectsEqual(composer.rememberedValue(), i3)) {
                    ComposeNodeUpdater.updateCompositeKeyHash(i3, composer, i3, composeNodeProperty);
                }
                ComposeNodeSetter.set(composer, ComposeNodeFactories.SetModifier, modifierMaterialize);
                FillElement fillElement = androidx.compose.foundation.layout.c.c;
                RangeUtils.image(str2, androidx.compose.ui.platform.a.a(fillElement, "detail-preview-poster"), composer, 1573296);
                // Keying the movable group on the holder makes the controls' state follow the
                // holder instance rather than its position.
                composer.startMovableGroup(-1318003990, holder);
                VideoControls.content(holder, fillElement, composer, 56);
                // These end calls close the groups and node opened above, innermost first.
                composer.endReplaceGroup(false);
                composer.endReplaceGroup(true);
                composer.endReplaceGroup(false);
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
