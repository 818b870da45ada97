/*
 * Composable body with two behaviours chosen by mode, using four captured Object fields whose
 * meaning depends on that mode. Mode 0 shows an image placeholder: it either retries the image
 * once with an alternate URL or draws an icon in a filling box. Any other mode renders one page of
 * a full-screen gallery pager, with an optional header at index 0 and screenshot images after it.
 * Both branches build the box node through the same composer steps.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.compose.foundation.layout.FillElement;

import com.greenline.store.R;

import java.util.List;

public final class ContentImageComposable implements iv0 {
    /**
     * 0 selects the image-fallback branch of f; any other value selects the gallery-page branch.
     */
    public final byte mode;
    /**
     * In the gallery branch these four fields hold, in order, the header, the pager state, the
     * click handler and the screenshot list.
     */
    public final Object drawable;
    public final Object errorState;
    public final Object loadState;
    public final Object imageText;

    public ContentImageComposable(Object drawable, Object errorState, Object loadState, Object imageText, byte mode) {
        this.mode = mode;

        this.drawable = drawable;
        this.errorState = errorState;
        this.loadState = loadState;
        this.imageText = imageText;
    }

    @Override
    public Object f(Object o, Object o1, Object o2, Object o3) {
        switch (mode) {
            case 0: {
                Drawable drawable = (Drawable) this.drawable;
                cr1 urlState = (cr1) this.errorState;
                cr1 fallbackApplied = (cr1) this.loadState;
                String imageText = (String) this.imageText;

                pc2 scope = (pc2) o;
                dl state = (dl) o1;

                s10 composer = (s10) o2;

                int i = (Integer) o3;
                scope.getClass();
                state.getClass();
                // When composer.S(...) returns false, the body is skipped and composer.V() is
                // called instead.
                if (composer.S(i & 1, (i & 129) != 128)) {
                    String url = (String) urlState.getValue();
                    // A retry URL is derived only when the current URL is non-null.
                    String strG = url != null ? ImageUrls.retryUrl(url) : null;
                    // The retry happens at most once. fallbackApplied is set true before urlState
                    // switches to the retry URL, so on the next pass this test fails and the else
                    // branch draws the icon instead of retrying again.
                    if (drawable == null && !((Boolean) fallbackApplied.getValue()).booleanValue() && strG != null) {
                        composer.b0(-2041132092);
                        composer.p(false);
                        fallbackApplied.setValue(Boolean.TRUE);
                        urlState.setValue(strG);
                    } else {
                        composer.b0(-2040997397);
                        FillElement fillModifier = androidx.compose.foundation.layout.c.c;
                        hn1 measurePolicy = qp.c(lx.m, false);
                        long j = composer.T;
                        c52 localMap = composer.l();
                        oo1 modifier = ob1.M(composer, fillModifier);
                        i10.b.getClass();
                        h20 nodeFactory = h10.b;
                        composer.f0();
                        if (composer.S) {
                            composer.k(nodeFactory);
                        } else {
                            composer.o0();
                        }
                        c4.z(composer, h10.e, measurePolicy);
                        c4.z(composer, h10.d, localMap);
                        jb setKeyHash = h10.f;
                        // Folds the 64-bit composer.T into 32 bits by XOR of its halves. Example:
                        // 0x0000000100000002 gives 3.
                        int i3 = (int) (j ^ (j >>> 32));
                        // applyKeyHash runs when composer.S is true or when d91.l(composer.P(),
                        // i3) returns false.
                        if (composer.S || !d91.l(composer.P(), i3)) {
                            ComposeNodeUpdater.applyKeyHash(i3, composer, i3, setKeyHash);
                        }
                        c4.z(composer, h10.c, modifier);
                        oo1 iconModifier = androidx.compose.foundation.layout.c.j(lo1.a, 24.0f);
                        // A null imageText picks ic_android_24px; any text picks
                        // ic_broken_image_24px. The content description is "Error".
                        b41.a(bj1.B(imageText == null ? R.drawable.ic_android_24px : R.drawable.ic_broken_image_24px, composer),
                                "Error", iconModifier, 0L, composer, 432, 8);
                        composer.p(true);
                        composer.p(false);
                    }
                } else {
                    composer.V();
                }
                return ae3.a;
            }
            default: {
                kv0 header = (kv0) this.drawable;
                c22 pagerState = (ba0) this.errorState;
                ru0 onClick = (ru0) this.loadState;
                List screenshots = (List) this.imageText;

                v12 item = (v12) o;
                int i = (Integer) o1;
                s10 composer = (s10) o2;
                int i2 = (Integer) o3;
                item.getClass();
                // When bits 48 of the flags are clear, 32 or 16 is added depending on
                // composer.d(i).
                if ((i2 & 48) == 0) {
                    i2 |= composer.d(i) ? 32 : 16;
                }
                if (composer.S(i2 & 1, (i2 & 145) != 144)) {
                    FillElement fillModifier = androidx.compose.foundation.layout.c.c;
                    hn1 measurePolicy = qp.c(lx.i, false);
                    long j = composer.T;
                    c52 localMap = composer.l();
                    oo1 modifier = ob1.M(composer, fillModifier);
                    i10.b.getClass();
                    h20 nodeFactory = h10.b;
                    composer.f0();
                    if (composer.S) {
                        composer.k(nodeFactory);
                    } else {
                        composer.o0();
                    }
                    c4.z(composer, h10.e, measurePolicy);
                    c4.z(composer, h10.d, localMap);
                    jb setKeyHash = h10.f;
                    int i3 = (int) (j ^ (j >>> 32));
                    if (composer.S || !d91.l(composer.P(), i3)) {
                        ComposeNodeUpdater.applyKeyHash(i3, composer, i3, setKeyHash);
                    }
                    c4.z(composer, h10.c, modifier);
                    // When a header exists it takes page 0; it receives Boolean.TRUE and whether
                    // pagerState.k() is 0.
                    if (header != null && i == 0) {
                        composer.b0(628068136);
                        header.h(fillModifier, Boolean.TRUE, pagerState.k() == 0, onClick, composer, 54);
                        composer.p(false);
                    } else {
                        composer.b0(-395377535);
                        // Screenshot index shifts down by one when a header exists. Example: page
                        // 3 shows screenshots.get(2) with a header and screenshots.get(3) without
                        // one.
                        String media = ((MediaEntry) screenshots.get(i - (header != null ? 1 : 0))).uri();
                        composer.c0(236159766);
                        nl state = om3.P(media, c91.x(uj1.a, composer), nl.y, null, w40.b, composer, 0);
                        composer.p(false);
                        // The tag uses the same shifted index, so tags number screenshots from 0
                        // whether or not a header is present.
                        oo1 taggedModifier = androidx.compose.ui.platform.a.a(lo1.a,
                                "gallery-fullscreen-image-" + (i - (header != null ? 1 : 0)));
                        // onClick is attached to the tagged modifier combined with fillModifier,
                        // so the whole page area carries the handler.
                        oo1 clickableModifier = androidx.compose.foundation.a.e(taggedModifier.f(fillModifier), false, null, null, onClick, 15);
                        r80.d(state, clickableModifier, null, 0.0f, composer, 24624);
                        composer.p(false);
                    }
                    composer.p(true);
                } else {
                    composer.V();
                }
                return ae3.a;
            }
        }
    }
}
