/*
 * One Function2 class whose kind byte selects one of three composable bodies; each takes a
 * Composer and an Integer of change flags and returns Unit. Kind 0 draws a top bar whose title
 * slot is a kind 1 instance built from the same captured values. Kind 1 keeps its callbacks
 * remembered in the composer and renders through ComposeNodeSetter. Kind 2, set by the second
 * constructor, falls to the default branch, which remembers an ApkInstallRequest and shows it as
 * an icon button. The six argument slots are shared, so each constructor fills them in its own
 * order.
 */
package unnamed;

import android.content.SharedPreferences;

public final class StatefulLambda implements Function2 {
    public final byte kind;
    public final Object arg0;
    public final Object arg1;
    public final MutableStateRef arg2;
    public final Object arg3;
    public final MutableStateRef arg4;
    public final Object arg5;

    /**
     * Used for kinds 0 and 1, with the kind byte chosen by the caller; the parameters land in arg0
     * through arg5 in parameter order.
     */
    public StatefulLambda(String title, RetryAction retry, MutableStateRef expanded, AppNavigator navController, MutableStateRef setupGuideContent, RetryAction scheduler, byte kind) {
        this.kind = kind;
        this.arg0 = title;
        this.arg1 = retry;
        this.arg2 = expanded;
        this.arg3 = navController;
        this.arg4 = setupGuideContent;
        this.arg5 = scheduler;
    }

    /**
     * Always produces kind 2; the scope goes into arg5 and saveTo into arg3, and the default
     * branch of invoke reads them back from those same slots.
     */
    public StatefulLambda(ContentSource content, SharedPreferences uiStep, ScopeHolder coroutineScope, MutableStateRef onDrafted, MutableStateRef onNuclear, MutableStateRef saveTo) {
        this.kind = 2;
        this.arg0 = content;
        this.arg1 = uiStep;
        this.arg5 = coroutineScope;
        this.arg2 = onDrafted;
        this.arg4 = onNuclear;
        this.arg3 = saveTo;
    }

    @Override // unnamed.Function2
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.kind;
        EmptyMarker empty = ComposerConstants.EMPTY;
        Unit unit = Unit.INSTANCE;
        switch (b) {
            case 0: {
                String title = (String) this.arg0;
                RetryAction retry = (RetryAction) this.arg1;
                AppNavigator navController = (AppNavigator) this.arg3;
                RetryAction scheduler = (RetryAction) this.arg5;
                Composer code1 = (Composer) obj;
                int intValue = (Integer) obj2;
                // Bit 0 of the flag word, and whether its low two bits differ from 2, decide
                // whether to render; otherwise the composer skips the rest of the group.
                if (code1.shouldRender(intValue & 1, (intValue & 3) != 2)) {
                    // The nested kind 1 instance receives the same captured values, including both
                    // state refs, so its remembered callbacks work on the same state.
                    TopBars.topBar(
                            ComposableLambdas.create(-1557716277, new StatefulLambda(title, retry, this.arg2, navController, this.arg4, scheduler, (byte) 1), code1),
                            null,
                            ComposableLambdas.create(2047419529, new IconLambda(navController, scheduler, retry, (byte) 9), code1),
                            null,
                            0.0F,
                            null,
                            null,
                            code1,
                            390,
                            250);
                } else {
                    code1.skipRest();
                }
                return unit;
            }
            case 1: {
                String title = (String) this.arg0;
                RetryAction retry = (RetryAction) this.arg1;
                AppNavigator navController = (AppNavigator) this.arg3;
                RetryAction scheduler = (RetryAction) this.arg5;
                Composer code1 = (Composer) obj;
                int intValue = (Integer) obj2;
                if (code1.shouldRender(intValue & 1, (intValue & 3) != 2)) {
                    MutableStateRef expanded = this.arg2;
                    // The selection callback is rebuilt when the title, the expanded state, the
                    // navigator instance or the setup state changes, or when the slot still holds
                    // EMPTY; otherwise the remembered one is reused.
                    boolean changed =
                            code1.changed(title) | code1.changed(expanded) | code1.changedInstance(navController);
                    MutableStateRef setup = this.arg4;
                    changed |= code1.changed(setup);
                    Object next = code1.rememberedValue();
                    if (changed || next == empty) {
                        next =
                                new SelectionLambda(
                                        title,
                                        navController,
                                        expanded,
                                        setup,
                                        (byte) 11);
                        code1.updateRememberedValue(next);
                    }
                    Function1 function1 = (Function1) next;
                    // The dismiss callback depends only on the two state refs, so only a change to
                    // one of them rebuilds it.
                    boolean changed2 = code1.changed(expanded) | code1.changed(setup);
                    Object next2 = code1.rememberedValue();
                    if (changed2 || next2 == empty) {
                        next2 = new DismissLambda(expanded, setup, (byte) 5);
                        code1.updateRememberedValue(next2);
                    }
                    Releasable composable = (Releasable) next2;
                    Object next3 = code1.rememberedValue();
                    // The request wrapping the scheduler is created only when the slot holds EMPTY
                    // and is never rebuilt, even if a different scheduler is captured later.
                    if (next3 == empty) {
                        next3 = new NoopRequest(scheduler, (byte) 29);
                        code1.updateRememberedValue(next3);
                    }
                    ComposeNodeSetter.render(
                            title, retry,
                            function1, composable, (Releasable) next3, code1, 24624);
                } else {
                    code1.skipRest();
                }
                return unit;
            }
            default: {
                ContentSource content = (ContentSource) this.arg0;
                SharedPreferences navController = (SharedPreferences) this.arg1;
                ScopeHolder coroutineScope = (ScopeHolder) this.arg5;
                MutableStateRef snackbarHostState = (MutableStateRef) this.arg3;
                Composer code1 = (Composer) obj;
                if (code1.shouldRender(((Integer) obj2) & 1, (((Integer) obj2).intValue() & 3) != 2)) {
                    // Only the content and preferences instances act as keys; a change to the
                    // scope or to the state refs alone keeps the previously remembered request.
                    boolean changed = code1.changedInstance(content) | code1.changedInstance(navController);
                    Object next = code1.rememberedValue();
                    if (changed || next == empty) {
                        next = new ApkInstallRequest(content, coroutineScope, navController, this.arg2, this.arg4, snackbarHostState, (byte) 2);
                        code1.updateRememberedValue(next);
                    }
                    Releasable onClick = (Releasable) next;
                    ShapeSpec shape = ButtonColorDefaults.SHAPE;
                    long contentColor = ContentColors.getContentColor(code1);
                    long transparent = Colors.TRANSPARENT;
                    // The theme's default button colors are copied with the current content color
                    // as the second value and TRANSPARENT for the other three.
                    IconButtons.iconButton(onClick, null, false, ButtonColorDefaults.colors((ColorScheme) code1.current(ThemeLocals.COLOR_SCHEME)).copy(transparent, contentColor, transparent, transparent), Encoder.DEFAULT_STYLE, code1, 24576, 6);
                } else {
                    code1.skipRest();
                }
                return unit;
            }
        }
    }
}
