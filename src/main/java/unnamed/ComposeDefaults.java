/*
 * Provides default paddings and a local that supplies a Renderer, plus composable functions that
 * build a banner, a top bar layout and a sheet. Each function opens a restart group, collects
 * per-argument change flags from the composer, and then either runs its body or skips to the group
 * end. Each then attaches an update object to the restart scope. SheetContent wraps its slots in a
 * remembered lambda and hands it to SheetHost, which reads the Renderer through defaultIcon and
 * renders a PlayHttpClient carrying the sheet's arguments. Banner wraps a remembered BannerContent
 * lambda in SurfaceHost.surface, and TopBarLayout emits one node with a remembered layout policy.
 */
package unnamed;

public abstract class ComposeDefaults {

    /**
     * Equal 24.0f on all four sides.
     */
    public static final PaddingSpec defaultPadding = new PaddingSpec(24.0f, 24.0f, 24.0f, 24.0f);
    public static final PaddingSpec smallPadding;
    public static final PaddingSpec largePadding;
    /**
     * Built with a ServiceFactory of kind 2, whose create returns Renderer.INSTANCE, which
     * SheetHost casts to Renderer after consuming this local.
     */
    public static final ProvidedLocal defaultIcon;

    static {
        androidx.compose.foundation.layout.a.b(7, 16.0F);
        smallPadding = androidx.compose.foundation.layout.a.b(7, 16.0F);
        largePadding = androidx.compose.foundation.layout.a.b(7, 24.0F);
        defaultIcon = new ProvidedLocal(new ServiceFactory((byte) 2), (byte) 0);
    }

    public static final void Banner(final ContentLambda content, final UiModifier modifier,
                                    final BinaryFunction header, final BinaryFunction brush, final ShapeSpec shape,
                                    final long padding, final long tonalElevation, final long fontFamilyResolver,
                                    final long localUriHandler, final long containerColor, UiComposer composer, final int i) {
        composer.startRestartGroup(1378716401);
        // Each argument owns its own bit field in length: the larger constant is ORed in when the
        // composer reports a change, the smaller when not. For example, header adds 2048 if
        // changed and 1024 if not, and shape adds 131072 or 65536.
        int length = i | 0x30 | (composer.changedInstance(null) ? 256 : 128) | (composer.changedInstance(header) ? 2048 : 1024)
                | (composer.changedInstance(brush) ? 16384 : 8192) | (composer.changed(shape) ? 131072 : 65536)
                | (composer.changed(padding) ? 1048576 : 524288) | (composer.changed(0.0F) ? 8388608 : 4194304)
                | (composer.changed(tonalElevation) ? 67108864 : 33554432) | (composer.changed(fontFamilyResolver) ? 536870912 : 268435456);
        int length2 = (composer.changed(localUriHandler) ? 4 : 2) | (composer.changed(containerColor) ? 32 : 16);
        UiModifier modifier2;
        // The body runs only if shouldExecute, given the low bit and whether the masked flags
        // differ from the fixed all-unchanged pattern, returns true; otherwise earlier output is
        // kept via skipToGroupEnd.
        if (composer.shouldExecute(length & 1, (length & 0x12492493) != 306783378 || (length2 & 0x13) != 18)) {
            // The lambda is remembered under a fixed key, so the captured header, brush, colors
            // and content travel into the surface as one stable value.
            ContentLambda rememberLambda = ComposableLambdas.rememberLambda(-652798794, new BannerContent(header, brush, fontFamilyResolver, localUriHandler, containerColor, tonalElevation, content), composer);
            // Shifting by 12 moves shape's flags from 65536/131072 down to 16/32, inside the 0x70
            // mask, and padding's from 524288/1048576 to 128/256, inside 0x380.
            int i2 = length >> 12;
            ComposeScope scope = ComposeScope.instance;
            // length >> 9 & 0xe000 carries the 0.0F flags over, for example 8388608 >> 9 = 16384.
            SurfaceHost.surface(scope, shape, padding, 0L, 0.0F, null, rememberLambda, composer, i2 & 0x380 | (i2 & 0x70 | 0xc00006) | length >> 9 & 0xe000, 104);
            modifier2 = scope;
        } else {
            composer.skipToGroupEnd();
            modifier2 = modifier;
        }
        RestartScope endRestartGroup = composer.endRestartGroup();
        // The restart scope gets a BannerUpdate holding every argument and the caller's original
        // i, not the computed flags.
        if (endRestartGroup != null) {
            endRestartGroup.block = new BannerUpdate(content, modifier2, header, brush, shape, padding, tonalElevation, fontFamilyResolver, localUriHandler, containerColor, i);
        }
    }

    public static final void TopBarLayout(final ContentLambda content, UiComposer composer, final int i) {
        composer.startRestartGroup(-917637668);
        // Skips when bit 0 is clear and the masked bits of i match the fixed pattern.
        if (composer.shouldExecute(i & 1, (i & 0x93) != 146)) {
            Object rememberedValue = composer.rememberedValue();
            // The layout policy is created only on first composition, when the slot still holds
            // ComposerEmpty.instance, and reused afterwards.
            if (rememberedValue == ComposerEmpty.instance) {
                rememberedValue = new Holder((byte) 10);
                composer.updateRememberedValue(rememberedValue);
            }
            LayoutPolicy layoutPolicy = (LayoutPolicy) rememberedValue;
            int currentCompositeKeyHash = CompositionKeys.currentKeyHash(composer);
            LocalValueMap currentLocalMap = composer.currentLocalMap();
            UiModifier modifier = ModifierFactory.materialize(composer, ComposeScope.instance);
            NodeFactory nodeFactory = ComposeNodeFactories.constructor;
            // A node is created while inserting and the existing one reused otherwise, before its
            // policy, locals and modifier are set.
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            ComposeNodeSetter.set(composer, ComposeNodeFactories.setMeasurePolicy, layoutPolicy);
            ComposeNodeSetter.set(composer, ComposeNodeFactories.setLocalMap, currentLocalMap);
            KeyHashSetter keyHashSetter = ComposeNodeFactories.setCompositeKeyHash;
            // The key hash is written only on insert or when the remembered value differs,
            // avoiding redundant updates.
            if (composer.inserting || !RuntimeChecks.areEqual(composer.rememberedValue(), currentCompositeKeyHash)) {
                ComposeNodeUpdater.updateCompositeKey(currentCompositeKeyHash, composer, currentCompositeKeyHash, keyHashSetter);
            }
            ComposeNodeSetter.set(composer, ComposeNodeFactories.setModifier, modifier);
            content.invoke(composer, 6);
            // Closes the node group opened by startNode, after the content has emitted its
            // children.
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.block = new TopBarUpdate(content, i, (byte) 0);
        }
    }

    public static final void SheetContent(final Releasable releasable,
                                          final ContentLambda content, final UiModifier modifier,
                                          final BinaryFunction function2, final BinaryFunction function22, final BinaryFunction function23, final ShapeSpec shape,
                                          final long padding, final long serializationContext, final long tonalElevation, final long contentColor, Lock lock,
                                          UiComposer composer, final int i, final int i2) {
        composer.startRestartGroup(-867616355);
        int length;
        // A slot is only queried when the caller left its bits empty, so flags already supplied in
        // i or i2 are kept as given.
        if ((i & 6) == 0) {
            length = (composer.changedInstance(releasable) ? 4 : 2) | i;
        } else {
            length = i;
        }
        if ((i & 0x30) == 0) {
            length |= composer.changedInstance(content) ? 32 : 16;
        }
        if ((i & 0x180) == 0) {
            length |= composer.changed(modifier) ? 256 : 128;
        }
        if ((i & 0xc00) == 0) {
            length |= composer.changedInstance(function2) ? 2048 : 1024;
        }
        if ((i & 0x6000) == 0) {
            length |= composer.changedInstance(null) ? 16384 : 8192;
        }
        if ((0x30000 & i) == 0) {
            length |= composer.changedInstance(function22) ? 131072 : 65536;
        }
        if ((i & 0x180000) == 0) {
            length |= composer.changedInstance(function23) ? 1048576 : 524288;
        }
        if ((i & 0xc00000) == 0) {
            length |= composer.changed(shape) ? 8388608 : 4194304;
        }
        if ((i & 0x6000000) == 0) {
            length |= composer.changed(padding) ? 67108864 : 33554432;
        }
        if ((i & 0x30000000) == 0) {
            length |= composer.changed(serializationContext) ? 536870912 : 268435456;
        }
        int length2;
        if ((i2 & 6) == 0) {
            length2 = i2 | (composer.changed(tonalElevation) ? 4 : 2);
        } else {
            length2 = i2;
        }
        if ((i2 & 0x30) == 0) {
            length2 |= composer.changed(contentColor) ? 32 : 16;
        }
        if ((i2 & 0x180) == 0) {
            length2 |= composer.changed(0.0F) ? 256 : 128;
        }
        int length3 = (i2 & 0xc00) == 0 ? length2 | (composer.changed(lock) ? 2048 : 1024) : length2;
        // As in Banner, both flag words must match their unchanged patterns for the body to be
        // skipped.
        if (composer.shouldExecute(length & 1, (length & 0x12492493) != 306783378 || (length3 & 0x493) != 1170)) {
            // The flags pass as releasable's bits via & 0xe, modifier's via length >> 3 & 0x70
            // (128 becomes 16), and lock's via length3 >> 3 & 0x380 (1024 becomes 128). Content is
            // fixed at 0xc00, so SheetHost never queries it.
            SheetHost(releasable, modifier, lock, ComposableLambdas.rememberLambda(527420759, new SheetContentLambda(function22, function23, shape, padding, serializationContext, tonalElevation, contentColor, function2, content), composer), composer,
                    length & 0xe | 0xc00 | length >> 3 & 0x70 | length3 >> 3 & 0x380);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.block = new SheetContentUpdate(releasable, content, modifier, function2, function22, function23, shape, padding, serializationContext, tonalElevation, contentColor, lock, i, i2);
        }
    }

    public static final void SheetHost(final Releasable releasable, final UiModifier modifier, final Lock lock, final ContentLambda content, UiComposer composer, final int i) {
        composer.startRestartGroup(24925658);
        int length;
        if ((i & 6) == 0) {
            length = (composer.changedInstance(releasable) ? 4 : 2) | i;
        } else {
            length = i;
        }
        if ((i & 0x30) == 0) {
            length |= composer.changed(modifier) ? 32 : 16;
        }
        if ((i & 0x180) == 0) {
            length |= composer.changed(lock) ? 256 : 128;
        }
        if ((i & 0xc00) == 0) {
            length |= composer.changedInstance(content) ? 2048 : 1024;
        }
        // Uses the same skip rule as SheetContent, over SheetHost's four slots.
        if (composer.shouldExecute(length & 1, (length & 0x493) != 1170)) {
            Renderer renderer = (Renderer) composer.consume(defaultIcon);
            // The four arguments are copied into fields of one object so the renderer receives
            // them together.
            PlayHttpClient sheet = new PlayHttpClient();
            sheet.releasable = releasable;
            sheet.modifier = modifier;
            sheet.lock = lock;
            sheet.content = content;
            renderer.render(sheet, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.block = new SheetHostUpdate(releasable, modifier, lock, content, i, (byte) 0);
        }
    }
}
