/*
 * Collects unrelated static helpers: theme colour resolution, text-selection handle placement and
 * drawing, a pager-style panel composable, a runtime permission check, MIME parsing, Bundle
 * readers, SQLite index and foreign-key readers, a compare-and-set map removal and a key filter
 * chain. The composables share one pattern: open a restart group, gather change bits per argument,
 * read remembered values in a fixed order, then store a restart block. The selection helpers pass
 * packed longs holding two ints or two floats in the high and low 32 bits. getCachedColors fills a
 * per-scheme cache that resolveColorSet reads.
 */
package unnamed;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.SuspendPointerInputElement;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.greenline.store.R;

import j$.util.Objects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

/**
 * Copies of library internals (Compose text selection, pager, colour scheme, permissions, MIME
 * types, Room, Bundle helpers) moved unchanged out of StoreUiHelpers, whose settings screen parts
 * are in the build: the real libraries do this work. Outside the build.
 */
public abstract class StoreUiHelpersLibrary {
    public static final float DEFAULT_ELEVATION = 64.0F;

    // 16L is the packed value of an unspecified colour; such arguments fall back to the theme's set.
    public static ColorSet resolveColorSet(long primary, long secondary, long tertiary, long background,
            GroupComposer composer) {
        // One fallback value feeds both surface and on-surface, so either both take it or both
        // take the theme's colours.
        long fallback = ColorValues.FALLBACK;
        // The colour set is cached on the scheme, so theme colours are resolved once per scheme
        // object.
        ColorSet defaults = getCachedColors((AppColorScheme) composer.consume(ThemeLocals.COLOR_SCHEME));
        long primaryColor = primary != 16L ? primary : defaults.primary;
        long secondaryColor = secondary != 16L ? secondary : defaults.secondary;
        long tertiaryColor = tertiary != 16L ? tertiary : defaults.tertiary;
        long backgroundColor = background != 16L ? background : defaults.background;
        // Surface and on-surface never come from the arguments. They use ColorValues.FALLBACK
        // unless it is the unspecified value 16L, in which case the theme defaults apply.
        long surfaceColor = fallback != 16L ? fallback : defaults.surface;
        long onSurfaceColor = fallback == 16L ? defaults.onSurface : fallback;
        // Arguments follow getCachedColors' order: primary, secondary, tertiary, background,
        // surface, on-surface.
        return new ColorSet(primaryColor, secondaryColor, tertiaryColor, backgroundColor, surfaceColor,
                onSurfaceColor);
    }

    /**
     * Decides where a dragged selection handle lands, either on the raw offset or on the lazily
     * built adjusted anchor. The choice depends on the selectable id, whether the handle moved,
     * whether it changed line and whether the selection is growing.
     */
    public static final HandleState adjustSelection(SelectionChange selectionChange, Scope scope,
            HandleState handleState) {
        int endOffset = scope.endOffset;
        int startOffset = scope.startOffset;
        boolean isStartHandle = selectionChange.isStartHandle;
        int currentOffset;
        // The moving handle's offset is the start offset for a start handle and the end offset
        // otherwise; the opposite end becomes otherOffset below.
        if (isStartHandle) {
            currentOffset = startOffset;
        } else {
            currentOffset = endOffset;
        }
        // The line lookup and packedOffsetOf below both read this layout.
        TextLayoutState textLayoutState = (TextLayoutState) scope.layoutResult;
        int previousOffset = scope.previousOffset;
        // Both values are lazy, so the line lookup and the adjusted anchor are computed only on
        // the paths that return them.
        CurrentLineProvider currentLineProvider = new CurrentLineProvider(scope, currentOffset);
        LazyMode lazyMode = LazyMode.NONE;
        LazyValue currentLine = LangUtils.lazy(lazyMode, currentLineProvider);
        int otherOffset = isStartHandle ? endOffset : startOffset;
        LazyValue adjusted = LangUtils.lazy(lazyMode,
                new AdjustedAnchorProvider(scope, currentOffset, otherOffset, selectionChange, currentLine));
        // Handles whose selectableId is not 1 always get the adjusted anchor.
        if (1L != handleState.selectableId) {
            return (HandleState) adjusted.getValue();
        }
        // A handle that has not moved keeps its current state.
        if (currentOffset == previousOffset) {
            return handleState;
        }
        int previousLine = textLayoutState.multiParagraph.lineForOffset(previousOffset);
        // Moving to a different line always uses the adjusted anchor.
        if (((Number) currentLine.getValue()).intValue() != previousLine) {
            return (HandleState) adjusted.getValue();
        }
        // handleState.offset is the handle's current anchor, and the packed range around it feeds
        // the boundary check at the end.
        int anchorOffset = handleState.offset;
        long wordBoundary = textLayoutState.packedOffsetOf(anchorOffset);
        // A previousOffset of -1 means there is no earlier position, so the direction check is
        // skipped.
        if (previousOffset != -1) {
            if (currentOffset == previousOffset) {
                return scope.anchorAt(currentOffset);
            }
            CrossDirection crossed = CrossDirection.CROSSED;
            // start < end is not crossed, start > end is crossed, and equal offsets are collapsed.
            CrossDirection crossStatus = startOffset < endOffset ? CrossDirection.NOT_CROSSED
                    : startOffset > endOffset ? crossed : CrossDirection.COLLAPSED;
            // Decides whether the handle snaps. The XOR flips the expected direction for crossed
            // selections. Uncrossed, a start handle moving forward or an end handle moving back
            // shrinks the selection, so the handle follows the raw offset. Growing the selection
            // falls through to the word-boundary check below.
            if (((crossStatus == crossed) ^ isStartHandle) ? currentOffset >= previousOffset
                    : currentOffset <= previousOffset) {
                return scope.anchorAt(currentOffset);
            }
        }
        // The high 32 bits of the packed range are one end and the low 32 bits the other. If the
        // anchor sits on neither end, the raw offset is used. If it sits on an end, the adjusted
        // anchor is used.
        if (anchorOffset != (int) (wordBoundary >> 32) && anchorOffset != (int) (0xffffffffL & wordBoundary)) {
            return scope.anchorAt(currentOffset);
        }
        return (HandleState) adjusted.getValue();
    }

    /**
     * Maps primitive types to their wrapper classes, including void to Void. Any other class is
     * returned unchanged.
     */
    public static Class boxedClass(Class cls) {
        if (cls == Integer.TYPE) {
            return Integer.class;
        }
        if (cls == Float.TYPE) {
            return Float.class;
        }
        if (cls == Byte.TYPE) {
            return Byte.class;
        }
        if (cls == Double.TYPE) {
            return Double.class;
        }
        if (cls == Long.TYPE) {
            return Long.class;
        }
        if (cls == Character.TYPE) {
            return Character.class;
        }
        if (cls == Boolean.TYPE) {
            return Boolean.class;
        }
        if (cls == Short.TYPE) {
            return Short.class;
        }
        // Void.TYPE is checked last; reference types, the wrapper classes included, come back as
        // they are.
        return cls == Void.TYPE ? Void.class : cls;
    }

    /**
     * Composable that resolves the default arguments of a pager-style panel, then draws it through
     * PackageNames.drawPanel. When no defaults were resolved earlier, it remembers a FlingSettler
     * and a PagerScrollConnection, both tied to panelState.
     */
    public static final void AnimatedPanel(PanelState panelState, UiModifier modifier, PanelOffset panelOffset,
            ServiceHelper serviceHelper, HorizontalAlignment horizontalAlignment, FlingSettler flingSettler,
            boolean enabled, ValueMapper function1, PanelShape panelShape, Alignments alignments,
            PanelColors panelColors, Config config, GroupComposer composer, int changed) {
        composer.startRestartGroup(1860873769);
        // Only panelState and enabled are checked with the composer here; every other slot of
        // dirty gets fixed bits ORed in.
        int dirty = changed | (composer.changed(panelState) ? 4 : 2) | 0x5b6d80
                | (composer.changed(enabled) ? 67108864 : 33554432) | 0x30000000;
        // dirty1 holds the second group of parameter slots, where function1 is the only one
        // compared, by instance.
        int dirty1 = (composer.changedInstance(function1) ? 4 : 2) | 0x6590;
        Alignments alignments2;
        PanelColors panelColors2;
        ServiceHelper serviceHelper2;
        HorizontalAlignment horizontalAlignment2;
        FlingSettler flingSettler2;
        PanelShape panelShape2;
        PanelOffset panelOffset2;
        // The body runs unless every argument reports unchanged. Bit 0 of dirty can force
        // execution.
        if (composer.shouldExecute(dirty & 1, (0x12492493 & dirty) != 306783378 || (dirty1 & 0x2493) != 9362)) {
            // startDefaults and endDefaults bracket the default resolution and must stay paired on
            // every path through this branch.
            composer.startDefaults();
            int dirtyDefaults;
            int dirty1Defaults;
            // Bit 0 of changed set while not skipping means defaults were already resolved on an
            // earlier pass. The passed values are kept instead of recomputing them.
            if ((changed & 1) != 0 && !composer.isSkipping()) {
                composer.skipToGroupEnd();
                // Clears the change bits of the defaulted parameters, because their values here
                // are not caller-supplied.
                dirtyDefaults = dirty & 0xfe3fffff;
                serviceHelper2 = serviceHelper;
                horizontalAlignment2 = horizontalAlignment;
                flingSettler2 = flingSettler;
                panelShape2 = panelShape;
                alignments2 = alignments;
                panelColors2 = panelColors;
                dirty1Defaults = dirty1 & ~0x1c70;
                panelOffset2 = panelOffset;
            } else {
                // Defaults used when the caller supplied none: zero padding, START alignment, the
                // remembered fling and connection, CENTER alignments and the remembered panel
                // colours.
                PanelPadding padding = new PanelPadding(0.0F, 0.0F, 0.0F, 0.0F);
                serviceHelper2 = ServiceHelper.DEFAULT_HELPER;
                horizontalAlignment2 = Alignments.START;
                // stateFlags carries panelState's change bits from dirty, bits 1 to 3, into the
                // fling's own change test.
                int stateFlags = dirty & 0xe | 0x30000;
                PanelSize panelSize = new PanelSize();
                MotionSpec motionSpec = SpringFactory.rememberSpring(composer);
                AnimationParams animationParams = LangUtils.createSpring(0.0F, 400.0F, 1.0F, 1);
                ScreenDensity density = (ScreenDensity) composer.consume(CompositionLocals.DENSITY);
                LayoutOrientation layoutDirection =
                        (LayoutOrientation) composer.consume(CompositionLocals.LAYOUT_DIRECTION);
                // The fling is rebuilt when the panel state, spring, size, density or layout
                // direction changes. Layout direction is compared by ordinal.
                boolean flingChanged = ((stateFlags & 0xe ^ 6) > 4 && composer.changed(panelState)
                        || (stateFlags & 6) == 4) | composer.changed(motionSpec) | composer.changed(animationParams)
                        | composer.changed(panelSize) | composer.changed(density)
                        | composer.changed(layoutDirection.ordinal());
                // Remembered values are matched by call position. The order of rememberedValue
                // calls in this method must stay the same on every pass, or values land in the
                // wrong slots.
                Object rememberedFling = composer.rememberedValue();
                EmptyMarker empty = ComposerValues.EMPTY;
                // A new FlingSettler is built when an input changed or when nothing has been
                // remembered yet, as on the first composition.
                if (flingChanged || rememberedFling == empty) {
                    InstallerScreenService layoutInfo =
                            new InstallerScreenService(panelState, layoutDirection, (byte) 2);
                    SnapProvider snapProvider = new SnapProvider();
                    snapProvider.state = panelState;
                    snapProvider.layoutInfo = layoutInfo;
                    FlingSettler fling = new FlingSettler(snapProvider, motionSpec, animationParams);
                    composer.updateRememberedValue(fling);
                    rememberedFling = fling;
                }
                flingSettler2 = (FlingSettler) rememberedFling;
                // Same default-bit clearing as in the other branch, so drawPanel gets the same
                // kind of flags on both paths.
                dirtyDefaults = dirty & 0xfe3fffff;
                int connectionFlags = dirty & 0xe | 0x1b0;
                // The connection is rebuilt only when panelState changed, by the same test the
                // fling uses.
                int connectionChanged = (connectionFlags & 0xe ^ 6) > 4 && composer.changed(panelState)
                        || (connectionFlags & 6) == 4 ? 1 : 0;
                Object rememberedConnection = composer.rememberedValue();
                if (connectionChanged != 0 || rememberedConnection == empty) {
                    rememberedConnection = new PagerScrollConnection(panelState);
                    composer.updateRememberedValue(rememberedConnection);
                }
                PagerScrollConnection connection = (PagerScrollConnection) rememberedConnection;
                alignments2 = Alignments.CENTER;
                panelColors2 = ColorProviders.rememberPanelColors(composer);
                dirty1Defaults = dirty1 & ~0x1c70;
                // The remembered scroll connection is passed in the panelShape slot.
                panelShape2 = connection;
                panelOffset2 = padding;
            }
            composer.endDefaults();
            // The shifts and masks move the resolved change bits into drawPanel's parameter slots,
            // so they must follow drawPanel's parameter order.
            PackageNames.drawPanel(modifier, panelState, panelOffset2, flingSettler2, enabled, panelColors2,
                    serviceHelper2, panelShape2, function1, horizontalAlignment2, alignments2, config, composer,
                    0x36000000 | (dirtyDefaults >> 6 & 0x380000 | (dirtyDefaults << 3 & 0x70 | 0x6d86)),
                    dirty1Defaults << 6 & 0x380 | 0x1b6c06);
        } else {
            // On skip the incoming arguments are kept as they are, so the restart block below
            // recomposes with the same values.
            composer.skipToGroupEnd();
            panelOffset2 = panelOffset;
            serviceHelper2 = serviceHelper;
            horizontalAlignment2 = horizontalAlignment;
            flingSettler2 = flingSettler;
            panelShape2 = panelShape;
            alignments2 = alignments;
            panelColors2 = panelColors;
        }
        // A restart scope is returned only when recomposition may need to rerun this function. The
        // stored block calls it again with the original arguments and changed flags.
        Key key = composer.endRestartGroup();
        if (key != null) {
            // The block is given the values resolved above, defaults included, together with the
            // caller's changed flags.
            key.restartBlock = new LegacyButton(panelState, modifier, panelOffset2, serviceHelper2,
                    horizontalAlignment2, flingSettler2, enabled, function1, panelShape2, alignments2, panelColors2,
                    config, changed);
        }
    }

    /**
     * Composable for one selection handle. It remembers a drag observer, a position provider and a
     * pointer handler, all built from playerSession, and measures the height of the handle's line.
     * Everything is then handed to SuspendPointerInput.pointerInput.
     */
    public static final void SelectionHandle(boolean isStartHandle, Interaction interaction,
            PlayerSession playerSession, GroupComposer composer, int changed) {
        composer.startRestartGroup(-1344558920);
        int dirty;
        // Change bits are computed only for argument slots the caller left as 0. Non-zero slots
        // already carry the caller's verdict.
        if ((changed & 6) == 0) {
            // Example: with changed 0, an isStartHandle that differs from the last pass gives
            // dirty 4, and an unchanged one gives 2.
            dirty = (composer.changed(isStartHandle) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(interaction.ordinal()) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.changedInstance(playerSession) ? 256 : 128;
        }
        // The body is skipped only when the masked bits equal 146 = 2 + 16 + 128: every slot
        // reports unchanged and bit 0 is clear.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {
            int handleFlags = dirty & 0xe;
            // handleFlags of 4 means isStartHandle was reported changed, which also forces new
            // remembered objects.
            boolean observerChanged = handleFlags == 4 | composer.changed(playerSession);
            Object rememberedObserver = composer.rememberedValue();
            EmptyMarker empty = ComposerValues.EMPTY;
            if (observerChanged || rememberedObserver == empty) {
                rememberedObserver = new HandleDragObserver(playerSession, isStartHandle);
                composer.updateRememberedValue(rememberedObserver);
            }
            DragObserver dragObserver = (DragObserver) rememberedObserver;
            // This test uses changedInstance where the observer's uses changed, so the two
            // remembered objects can be rebuilt under different conditions.
            boolean positionChanged = handleFlags == 4 | composer.changedInstance(playerSession);
            Object rememberedPosition = composer.rememberedValue();
            if (positionChanged || rememberedPosition == empty) {
                rememberedPosition = new HandlePositionProvider(playerSession, isStartHandle);
                composer.updateRememberedValue(rememberedPosition);
            }
            OffsetProvider offsetProvider = (OffsetProvider) rememberedPosition;
            boolean collapsed = TextRanges.isCollapsed(playerSession.currentValue().selection);
            // The selection packs its start in the high 32 bits and its end in the low 32 bits.
            // The handle reads its own half.
            int offset = (int) (isStartHandle ? playerSession.currentValue().selection >> 32
                    : playerSession.currentValue().selection & 0xffffffffL);
            // Height of the line that holds the handle's offset, 0 when there is no layout or text.
            float lineHeight = 0.0F;
            SelectionLayout layoutState = playerSession.layoutState;
            if (layoutState != null) {
                TextLayoutSnapshot snapshot = layoutState.layoutResult();
                if (snapshot != null) {
                    TextLayoutState layout = snapshot.value;
                    // A negative offset leaves the height at 0.
                    if (offset >= 0) {
                        LayoutInput input = layout.layoutInput;
                        ParagraphLayout paragraphs = layout.multiParagraph;
                        if (input.annotatedText.text.length() != 0) {
                            int line = Math.min(paragraphs.lineForOffset(offset),
                                    Math.min(paragraphs.maxLines - 1, paragraphs.lineCount - 1));
                            // An offset beyond the end of the clamped line is in text hidden by
                            // maxLines, so the height stays 0.
                            if (offset <= paragraphs.lineEnd(line, false)) {
                                paragraphs.requireLineIndex(line);
                                ArrayList infos = paragraphs.paragraphs;
                                ParagraphInfo info =
                                        (ParagraphInfo) infos.get(ParagraphSearch.findByLine(line, infos));
                                ParagraphText paragraph = info.paragraph;
                                // The paragraph's layout counts lines from its own start, so the
                                // global line index is made local first.
                                int localLine = line - info.startLineIndex;
                                LineLayout lineLayout = paragraph.layout;
                                lineHeight = lineLayout.lineBottom(localLine) - lineLayout.lineTop(localLine);
                            }
                        }
                    }
                }
            }
            // The handler is rebuilt whenever the drag observer instance changes, so it always
            // wraps the current observer.
            boolean handlerChanged = composer.changedInstance(dragObserver);
            Object rememberedHandler = composer.rememberedValue();
            if (handlerChanged || rememberedHandler == empty) {
                rememberedHandler = new PointerHandlerLambda(dragObserver, (byte) 7);
                composer.updateRememberedValue(rememberedHandler);
            }
            PointerInputEventHandler handler = (PointerInputEventHandler) rememberedHandler;
            // dirty << 3 & 0x3f0 moves the isStartHandle and interaction change bits from slots 1
            // and 2 into pointerInput's slots 2 and 3.
            SuspendPointerInput.pointerInput(offsetProvider, isStartHandle, interaction, collapsed, 0L, lineHeight,
                    new SuspendPointerInputElement(dragObserver, null, handler, 6), composer, dirty << 3 & 0x3f0);
        } else {
            composer.skipToGroupEnd();
        }
        Key key = composer.endRestartGroup();
        if (key != null) {
            // The block gets the caller's changed value, not dirty, so the rerun computes its
            // change bits again.
            key.restartBlock = new SelectionHandleRestart(isStartHandle, interaction, playerSession, changed);
        }
    }

    /**
     * Raw bits are used, so NaN payloads and -0.0f come back unchanged when unpacked.
     */
    public static final long packFloats(float f, float f2) {
        // The mask keeps sign extension of f2's bits out of the high half. For example, -1.0f has
        // bits 0xBF800000. Widened without the mask, that becomes 0xFFFFFFFFBF800000 and
        // overwrites f. Readers take f from bits 63..32 and f2 from bits 31..0, as
        // isOffsetInBounds does.
        return ((long) Float.floatToRawIntBits(f) << 32) | (Float.floatToRawIntBits(f2) & 4294967295L);
    }

    /**
     * Builds both handle anchors through one resolver and records whether the selection is
     * crossed, which decides the half of each resolved range that a handle reads.
     */
    public static final SelectionHandles getSelectionHandles(SelectionChange selectionChange,
            SelectionResolver selectionResolver) {
        boolean crossed = selectionChange.crossStatus() == CrossDirection.CROSSED;
        Scope scope = (Scope) selectionChange.info;
        return new SelectionHandles(getHandleOffset(scope, crossed, true, selectionResolver),
                getHandleOffset(scope, crossed, false, selectionResolver), crossed);
    }

    public static final HandleState getHandleOffset(Scope scope, boolean crossed, boolean isStart,
            SelectionResolver selectionResolver) {
        // The resolver gets this handle's own offset: the start offset for the start handle and
        // the end offset for the end handle.
        long range = selectionResolver.resolve(scope, isStart ? scope.startOffset : scope.endOffset);
        // The resolver returns a packed range. The high half is used when exactly one of crossed
        // and isStart is true, otherwise the low half. So an uncrossed start handle takes the high
        // half and an uncrossed end handle the low half.
        return scope.anchorAt((int) (range >> ((crossed ^ isStart) ? 32 : 0)));
    }

    /**
     * Keeps the selectableId and recomputes the text direction at the new offset.
     */
    public static final HandleState withOffset(HandleState handleState, Scope scope, int offset) {
        Interaction direction = ((TextLayoutState) scope.layoutResult).directionAt(offset);
        long selectableId = handleState.selectableId;
        return new HandleState(direction, offset, selectableId);
    }

    // Returns 0 when granted, -1 when the permission is denied and -2 when its app op is not allowed.
    public static int checkPermissionStatus(Context context, String str) {
        // The grant is checked for this process's own pid and uid.
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        // -1 is PackageManager.PERMISSION_DENIED. Without the permission itself, app ops are never
        // consulted.
        if (context.checkPermission(str, myPid, myUid) == -1) {
            return -1;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        String op;
        // App-op mapping only exists from API 23. Below it, or for permissions with no op, the
        // plain grant alone gives 0.
        if (sdkInt >= 23) {
            op = ApiCompat.permissionToOp(str);
        } else {
            op = null;
        }
        if (op == null) {
            return 0;
        }
        // A null package name is replaced by the first package registered for this uid. No
        // packages means -1.
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            packageName = packagesForUid[0];
        }
        // These read the same sources again. When getPackageName() returned null, currentPackage
        // stays null while packageName now holds a package, so the else branch runs.
        int currentUid = android.os.Process.myUid();
        String currentPackage = context.getPackageName();
        // Starts at AppOpsManager.MODE_IGNORED (1). A path that never gets a real mode therefore
        // ends as not allowed.
        int mode = 1;
        int result;
        if (currentUid == myUid && Objects.equals(currentPackage, packageName)) {
            // From API 29 the op must be MODE_ALLOWED (0) both for the calling uid and for this
            // process's op package. The second check only runs if the first passed.
            if (sdkInt >= 29) {
                AppOpsManager manager = AppOpsCompat.getAppOpsManager(context);
                // Outside a binder call, Binder.getCallingUid() returns this process's own uid.
                int callingUid = Binder.getCallingUid();
                // With no AppOpsManager the op is treated as not allowed.
                if (manager == null) {
                    result = 1;
                } else {
                    result = manager.checkOpNoThrow(op, callingUid, packageName);
                }
                if (result == 0) {
                    String opPackageName = AppOpsCompat.getOpPackageName(context);
                    if (manager != null) {
                        mode = manager.checkOpNoThrow(op, myUid, opPackageName);
                    }
                    result = mode;
                }
            } else {
                // Before API 29, noteProxyOpNoThrow records the op as well as checking it.
                if (sdkInt >= 23) {
                    mode = ApiCompat.noteProxyOpNoThrow((AppOpsManager) ApiCompat.getAppOpsManager(context), op,
                            packageName);
                }
                result = mode;
            }
        } else {
            if (sdkInt >= 23) {
                mode = ApiCompat.noteProxyOpNoThrow((AppOpsManager) ApiCompat.getAppOpsManager(context), op,
                        packageName);
            }
            result = mode;
        }
        // Any mode other than MODE_ALLOWED, including MODE_DEFAULT and errors, is reported as -2.
        return result != 0 ? -2 : 0;
    }

    /**
     * Parses a MIME string into a lowercased type and subtype plus name/value parameters; a
     * missing subtype or a malformed parameter throws IllegalArgumentException.
     */
    public static MimeType parseMimeType(String str) {
        // TYPE_PATTERN must match from index 0; its group 1 is the type and group 2 the subtype.
        RegexMatch match = MimeType.TYPE_PATTERN.matchAt(0, str);
        if (match == null) {
            throw new IllegalArgumentException("No subtype found for: \"" + str + "\"");
        }
        // Type and subtype are lowercased with Locale.ROOT so the result does not depend on the
        // device locale. Parameter names and values keep their case.
        String rawType = (String) ((GroupValues) match.groupValues()).get(1);
        Locale locale = Locale.ROOT;
        String type = rawType.toLowerCase(locale);
        String subtype = ((String) ((GroupValues) match.groupValues()).get(2)).toLowerCase(locale);
        ArrayList parameters = new ArrayList<>();
        // end is the last index of the type match, so parameter parsing starts right after it.
        int end = match.range().last;
        int start;
        while (true) {
            start = end + 1;
            // The loop ends only when the previous match reaches the end of the string. Leftover
            // text that PARAM_PATTERN cannot match throws below.
            if (start >= str.length()) {
                return new MimeType(str, type, subtype, (String[]) parameters.toArray(new String[0]));
            }
            RegexMatch paramMatch = MimeType.PARAM_PATTERN.matchAt(start, str);
            if (paramMatch == null) {
                break;
            }
            MatchGroups groups = paramMatch.groups;
            MatchedGroup nameGroup = groups.get(1);
            String name;
            if (nameGroup != null) {
                name = nameGroup.value;
            } else {
                name = null;
            }
            // A parameter match with no name group adds nothing, and parsing resumes after it.
            if (name == null) {
                end = paramMatch.range().last;
                continue;
            }
            String paramValue = null;
            MatchedGroup tokenGroup = groups.get(2);
            if (tokenGroup != null) {
                paramValue = tokenGroup.value;
            }
            // With no token group the value comes from the quoted group.
            if (paramValue == null) {
                MatchedGroup quotedGroup = groups.get(3);
                paramValue = quotedGroup.value;
            } else if (paramValue.length() > 0 && StoreUtils.charsMatch(paramValue.charAt(0), '\'', false)
                    && StringBlanks.endsWithChar(paramValue, '\'') && paramValue.length() > 2) {
                // Strip the surrounding single quotes.
                paramValue = paramValue.substring(1, paramValue.length() - 1);
            }
            // Parameters are stored as flat name/value pairs. For example, "text/plain;
            // charset=utf-8" gives ["charset", "utf-8"].
            parameters.add(name);
            parameters.add(paramValue);
            end = paramMatch.range().last;
        }
        // Reached only when PARAM_PATTERN fails at start; the message quotes the unparsed rest of
        // the string.
        Errors.throwIllegalArgument("Parameter is not formatted correctly: \"", str.substring(start), "\" for: \"",
                str, 34);
        return null;
    }

    /**
     * Resolves the six theme colours on the first call, stores them on the scheme, and returns the
     * stored set on later calls.
     */
    public static ColorSet getCachedColors(AppColorScheme colorScheme) {
        ColorSet colorSet = colorScheme.cachedColors;
        if (colorSet != null) {
            return colorSet;
        }
        ColorSet colorSet2 = new ColorSet(ThemeLocals.resolveColor(colorScheme, DispatcherColors.PRIMARY),
                ThemeLocals.resolveColor(colorScheme, DispatcherColors.SECONDARY),
                ThemeLocals.resolveColor(colorScheme, DispatcherColors.TERTIARY),
                ThemeLocals.resolveColor(colorScheme, DispatcherColors.BACKGROUND),
                ThemeLocals.resolveColor(colorScheme, DispatcherColors.SURFACE),
                ThemeLocals.resolveColor(colorScheme, DispatcherColors.ON_SURFACE));
        colorScheme.cachedColors = colorSet2;
        return colorSet2;
    }

    /**
     * Values up to 0xFFFFFF, including 0 and negative numbers, come back as plain decimal. An
     * unknown resource id also falls back to its number.
     */
    public static String getResourceNameOrId(ContextHolder contextHolder, int i) {
        // Ids up to 0xFFFFFF are not resource ids.
        if (i <= 16777215) {
            return String.valueOf(i);
        }
        try {
            Context context = contextHolder.context;
            // On success the name has the platform's package:type/entry form.
            String resourceName = context.getResources().getResourceName(i);
            return resourceName;
        } catch (Resources.NotFoundException e) {
            return String.valueOf(i);
        }
    }

    public static ItemSequence toSequence(NodeSource source) {
        return SequenceOps.transform(source, new NodeLambdas((byte) 1));
    }

    public static final int requireInt(String key, Bundle bundle) {
        // Example: a stored MIN_VALUE comes back from both lookups and is accepted, while a
        // missing key returns each default and fails.
        int value = bundle.getInt(key, Integer.MIN_VALUE);
        // MIN_VALUE is only a real value when a second lookup with another default returns it too.
        if (value == Integer.MIN_VALUE && bundle.getInt(key, Integer.MAX_VALUE) == Integer.MAX_VALUE) {
            BundleErrors.missingKey(key);
            // If missingKey returns instead of throwing, throw null raises a NullPointerException.
            throw null;
        }
        return value;
    }

    /**
     * Reads a required parcelable list, with the typed getter from API 34 and the untyped one
     * below it; a missing or null list ends in missingKey.
     */
    public static final ArrayList requireParcelableList(String key, Bundle bundle) {
        Class type = KotlinClasses.of(Bundle.class).javaClass;
        ArrayList list;
        if (Build.VERSION.SDK_INT >= 34) {
            list = BundleApi34.getParcelableArrayList(bundle, key, type);
        } else {
            list = bundle.getParcelableArrayList(key);
        }
        if (list == null) {
            BundleErrors.missingKey(key);
            throw null;
        }
        return list;
    }

    /**
     * True only when the key is present and mapped to null. An absent key gives false.
     */
    public static final boolean hasNullValue(String str, Bundle bundle) {
        return bundle.containsKey(str) && bundle.get(str) == null;
    }

    /**
     * Tells whether the position playerSession gives for z lies within the layout's bounds.
     */
    public static final boolean isOffsetInBounds(PlayerSession playerSession, boolean z) {
        SelectionLayout selectionLayout = playerSession.layoutState;
        // Without a layout or its coordinates the offset is treated as out of bounds.
        if (selectionLayout == null) {
            return false;
        }
        Collector coordinates = selectionLayout.coordinates();
        if (coordinates == null) {
            return false;
        }
        BoundsRect bounds = Scaffolds.boundsOf(coordinates);
        long offset = playerSession.offsetFor(z);
        // The offset packs x in the high 32 bits and y in the low 32 bits. Every edge of the
        // bounds counts as inside.
        return bounds.left <= Float.intBitsToFloat((int) (offset >> 32))
                && Float.intBitsToFloat((int) (offset >> 32)) <= bounds.right
                && bounds.top <= Float.intBitsToFloat((int) (offset & 4294967295L))
                && Float.intBitsToFloat((int) (offset & 4294967295L)) <= bounds.bottom;
    }

    public static boolean isNotClassFile(ClassEntry classEntry) {
        PathString pathString = classEntry.path;
        // Only the last path segment after '/' or, failing that, '\' is checked. The ".class" test
        // ignores case, so "a/B.CLASS" gives false.
        int lastSeparator = PathString.lastIndexOf(pathString, PathSeparators.SLASH);
        if (lastSeparator == -1) {
            lastSeparator = PathString.lastIndexOf(classEntry.path, PathSeparators.BACKSLASH);
        }
        if (lastSeparator != -1) {
            pathString = PathString.subpath$default(pathString, lastSeparator + 1, 0, 2);
        } else if (classEntry.getParent() != null && pathString.segmentCount() == 2) {
            pathString = PathString.EMPTY;
        }
        // Example: "dir/Foo.Class" ends in .class ignoring case and gives false, while
        // "dir/Foo.kt" gives true.
        return !LongParser.endsWith(pathString.asString(), ".class", true);
    }

    /**
     * Each call creates a new holder; rememberUpdatedState calls this once per call site and keeps
     * the result.
     */
    public static SnapshotStateValue mutableStateOf(Object value) {
        ServiceHelper policy = ServiceHelper.STRUCTURAL;
        return new SnapshotStateValue(value, policy);
    }

    /**
     * Reads the id, seq, from and to columns of every remaining row into ForeignKeyColumn records
     * and returns them sorted.
     */
    public static final List readForeignKeyColumns(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("id");
        int seqIndex = cursor.getColumnIndex("seq");
        int fromIndex = cursor.getColumnIndex("from");
        int toIndex = cursor.getColumnIndex("to");
        GrowableList columns = ListUtils.newListBuilder();
        while (cursor.moveToNext()) {
            // The column indexes are looked up once. A null "from" or "to" value throws
            // NullPointerException. The cursor is read to its end and not closed here.
            columns.add(new ForeignKeyColumn(cursor.getInt(idIndex), cursor.getInt(seqIndex),
                    java.util.Objects.requireNonNull(cursor.getString(fromIndex)),
                    java.util.Objects.requireNonNull(cursor.getString(toIndex))));
        }
        GrowableList built = ListUtils.build(columns);
        // Zero or one column is returned without sorting. Otherwise the columns are sorted by
        // their natural order.
        if (built.getSize() <= 1) {
            return CollectionOps.toList(built);
        }
        Object[] sorted = built.toArray(new Comparable[0]);
        if (sorted.length > 1) {
            Arrays.sort(sorted);
        }
        // Arrays.asList gives a fixed-size list backed by the sorted array.
        return Arrays.asList(sorted);
    }

    public static final IndexInfo readIndex(SqlDatabase db, String indexName, boolean unique) throws IOException {
        // The index name is wrapped in backticks so that a name with spaces or a keyword still
        // parses.
        String sql = Strings.concat("PRAGMA index_xinfo(`", indexName, "`)");
        Cursor cursor = db.query(new SimpleQuery(sql, (byte) 1));
        IndexInfo index;
        try {
            int seqnoIndex = cursor.getColumnIndex("seqno");
            int cidIndex = cursor.getColumnIndex("cid");
            int nameIndex = cursor.getColumnIndex("name");
            int descIndex = cursor.getColumnIndex("desc");
            if (seqnoIndex == -1 || cidIndex == -1 || nameIndex == -1 || descIndex == -1) {
                index = null;
            } else {
                // Both maps are keyed by seqno, so names and sort orders come out in index order
                // and line up position by position.
                TreeMap columns = new TreeMap<>();
                TreeMap orders = new TreeMap<>();
                while (cursor.moveToNext()) {
                    // Negative column ids are not table columns.
                    if (cursor.getInt(cidIndex) < 0) {
                        continue;
                    }
                    int seqno = cursor.getInt(seqnoIndex);
                    String name = cursor.getString(nameIndex);
                    // A desc value above 0 means a descending column. 0 means ascending.
                    String order = cursor.getInt(descIndex) > 0 ? "DESC" : "ASC";
                    columns.put(seqno, name);
                    orders.put(seqno, order);
                }
                Collection columnNames = columns.values();
                List columnList = CollectionOps.toList(columnNames);
                Collection columnOrders = orders.values();
                List orderList = CollectionOps.toList(columnOrders);
                index = new IndexInfo(indexName, unique, columnList, orderList);
            }
        } catch (Throwable e) {
            LangUtils.closeFinally(cursor, e);
            throw e;
        }
        cursor.close();
        return index;
    }

    /**
     * Keeps one state object in the composer slot at this call site; the slot is read first, so
     * the call must sit at the same position on every pass.
     */
    public static final StateHolder rememberUpdatedState(Object value, GroupComposer composer) {
        Object remembered = composer.rememberedValue();
        if (remembered == ComposerValues.EMPTY) {
            remembered = mutableStateOf(value);
            composer.updateRememberedValue(remembered);
        }
        StateHolder state = (StateHolder) remembered;
        // The value is written on every pass, and the state object is created once with the first
        // value.
        state.setValue(value);
        return state;
    }

    // Unlinks the key from the insertion-ordered map and publishes the new state with compare-and-set.
    public static void removeEntry(ProfileInstallerAdapter key) {
        MutableDetailsState state;
        PersistentState current;
        PersistentState updated;
        // The loop reads the state again and retries whenever compareAndSet fails because another
        // writer changed it first.
        do {
            state = StateHolders.STATE;
            current = (PersistentState) state.getValue();
            PersistentKeyMap entries = current.entries;
            Link link = (Link) entries.get(key);
            // A key that is not in the map leaves updated equal to current, which ends the loop
            // without writing.
            if (link == null) {
                updated = current;
            } else {
                Object prev = link.prev;
                Object next = link.next;
                HashTrieNode root = entries.root;
                // A null key hashes as 0. The trie removal starts at shift 0 from the root, and an
                // unchanged root means the key was not in the trie.
                HashTrieNode newRoot = root.remove(key != null ? key.hashCode() : 0, 0, key);
                if (root != newRoot) {
                    // Removing the last entry yields a null root, which is replaced by the shared
                    // EMPTY map.
                    if (newRoot == null) {
                        entries = PersistentKeyMap.EMPTY;
                    } else {
                        entries = new PersistentKeyMap(newRoot, entries.size - 1);
                    }
                }
                // Alignments.NONE marks a missing neighbour. Only real neighbours get relinked,
                // each to skip over the removed key.
                Alignments none = Alignments.NONE;
                if (prev != none) {
                    // The neighbours' links are read from the map with the key already removed,
                    // and each write builds on the previous one.
                    Link prevLink = (Link) entries.get(prev);
                    entries = entries.put(prev, new Link(prevLink.prev, next));
                }
                if (next != none) {
                    Link nextLink = (Link) entries.get(next);
                    entries = entries.put(next, new Link(prev, nextLink.next));
                }
                // If the removed key had no predecessor it was the first key, so its successor
                // becomes first. Otherwise the first key is unchanged.
                Object firstKey = prev != none ? current.firstKey : next;
                // If the removed key had a successor, the last key is unchanged. Otherwise its
                // predecessor, which may be NONE, becomes the new last key.
                if (next != none) {
                    prev = current.lastKey;
                }
                // Example: removing B from A, B, C links A to C and C to A, and keeps A as first
                // and C as last.
                updated = new PersistentState(firstKey, prev, entries);
            }
        } while (current != updated && !state.compareAndSet(current, updated));
    }

    /**
     * Passes the list through three fixed KeyFilters, then through a KeySetFilter over
     * allowedKeys, drops duplicates and copies the survivors into the result.
     */
    public static final List filterByKeys(List list, Set allowedKeys) {
        ListFlow source = new ListFlow(list, (byte) 1);
        KeyFilters firstFilter = new KeyFilters((byte) 2);
        FilteredFlow first = new FilteredFlow(source, true, firstFilter);
        KeyFilters secondFilter = new KeyFilters((byte) 3);
        FilteredFlow second = new FilteredFlow(first, true, secondFilter);
        KeyFilters thirdFilter = new KeyFilters((byte) 4);
        FilteredFlow third = new FilteredFlow(second, true, thirdFilter);
        KeySetFilter keySetFilter = new KeySetFilter(allowedKeys, (byte) 21);
        // After the three key filters, items are matched against allowedKeys.
        ItemSequence filtered = new FilteredFlow(third, false, keySetFilter);
        Selectors selector = Selectors.IDENTITY;
        // Duplicates are dropped and the first occurrence kept, comparing the items themselves.
        Iterator iterator = new DistinctIterator(filtered.iterator(), selector);
        List result;
        // The result is EmptyValue.VALUE when nothing passes, a singleton list for one item, and a
        // new ArrayList otherwise.
        if (!iterator.hasNext()) {
            result = EmptyValue.VALUE;
        } else {
            Object first1 = iterator.next();
            if (!iterator.hasNext()) {
                result = ListUtils.singletonList(first1);
            } else {
                ArrayList items = new ArrayList<>();
                items.add(first1);
                while (iterator.hasNext()) {
                    items.add(iterator.next());
                }
                result = items;
            }
        }
        return result;
    }

    /**
     * Empty hooks. Subclasses override them to react to enabled and selected changes.
     */
    public void onEnabledChanged(boolean enabled) {}

    public void onSelectedChanged(boolean selected) {}
}
