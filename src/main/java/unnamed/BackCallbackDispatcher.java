/*
 * Keeps an ordered list of back callbacks and routes a back gesture to one of them, or to a
 * fallback runnable when none qualifies. On API 33 and up the constructor builds one platform
 * OnBackInvokedCallback. That callback is registered with the platform dispatcher only while some
 * list entry is enabled. The enabled flag and the registration state are recomputed by
 * updateEnabledCallbacks, which addCallback runs and also hands to each callback as its
 * enabledChangedCallback. When activeCallback is set, the handlers use it instead of searching the
 * list, and they clear it after use.
 */
package unnamed;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class BackCallbackDispatcher {

   public final Runnable fallbackAction;
   public final DequeList callbacks;
   /**
    * When non-null, this callback wins over the list search in both onBackPressed and
    * cancelCallback.
    */
   public BackCallback activeCallback;
   public OnBackInvokedDispatcher dispatcher;
   public OnBackInvokedCallback callback;
   public boolean enabled;
   public boolean registered;


   public BackCallbackDispatcher(Runnable fallbackAction) {
      this.fallbackAction = fallbackAction;
      this.callbacks = new DequeList();
      // Below API 33 the platform callback stays null, so updateDispatcherRegistration does
      // nothing on those versions.
      if(Build.VERSION.SDK_INT >= 33) {
         OnBackInvokedCallback invokedCallback;
         // API 34 and up get an AnimatedBackCallback with two event handlers and two action
         // handlers, told apart by their byte tags; API 33 gets a single action wrapped in a
         // CallbackAdapter.
         if(Build.VERSION.SDK_INT >= 34) {
            BackEventLambda eventHandler = new BackEventLambda(this, (byte)0);
            BackEventLambda eventHandler2 = new BackEventLambda(this, (byte)1);
            BackActionLambda actionHandler = new BackActionLambda(this, (byte)0);
            BackActionLambda actionHandler2 = new BackActionLambda(this, (byte)1);
            invokedCallback = new AnimatedBackCallback(eventHandler, eventHandler2, actionHandler, actionHandler2);
         } else {
            invokedCallback = new CallbackAdapter(new BackActionLambda(this, (byte)2), (byte)1);
         }

         this.callback = invokedCallback;
      }
   }

   public final void addCallback(LifecycleHolder owner, BackCallback backCallback) {
      owner.getClass();
      backCallback.getClass();
      LifecycleTracker lifecycle = owner.getLifecycle();
      // An owner that is already destroyed gets nothing: no cancellable, no update and no hook.
      if(lifecycle.getCurrentState() != LifecycleState.DESTROYED) {
         LifecycleCancellable cancellable = new LifecycleCancellable(this, lifecycle, backCallback);
         backCallback.cancellables.add(cancellable);
         this.updateEnabledCallbacks();
         // After this hook is set, later changes to the callback's enabled state can rerun
         // updateEnabledCallbacks.
         backCallback.enabledChangedCallback = new FunctionRefAdapter(0, this, BackCallbackDispatcher.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, (byte)4);
      }
   }

   /**
    * Picks a callback the same way as onBackPressed and tells it the gesture was cancelled; unlike
    * onBackPressed it does nothing when no callback qualifies.
    */
   public final void cancelCallback() {
      BackCallback active = this.activeCallback;
      if(active == null) {
         // the most recently added enabled callback
         List list = this.callbacks;
         // The iterator starts at the end, so the newest entry is checked first; with entries [A
         // enabled, B disabled], B is skipped and A is chosen.
         ListIterator iterator = list.listIterator(list.size());

         while(true) {
            Object candidate;
            if(iterator.hasPrevious()) {
               candidate = iterator.previous();
               if(!((BackCallback)candidate).isEnabled) {
                  continue;
               }
            } else {
               candidate = null;
            }

            active = (BackCallback)candidate;
            break;
         }
      }

      // Cleared before the callback is notified, so the next gesture starts with a fresh search.
      this.activeCallback = null;
      if(active != null) {
         active.handleCancelled();
      }

   }

   public final void onBackPressed() {
      BackCallback active = this.activeCallback;
      if(active == null) {
         // the most recently added enabled callback
         DequeList list = this.callbacks;
         ListIterator iterator = list.listIterator(list.getSize());

         while(true) {
            Object candidate;
            if(iterator.hasPrevious()) {
               candidate = iterator.previous();
               if(!((BackCallback)candidate).isEnabled) {
                  continue;
               }
            } else {
               candidate = null;
            }

            active = (BackCallback)candidate;
            break;
         }
      }

      this.activeCallback = null;
      if(active != null) {
         active.handleBackPressed();
         return;
      }

      // Runs only when there is no active callback and no enabled entry in the list.
      this.fallbackAction.run();
   }

   /**
    * The registered flag keeps register and unregister from running twice in a row. Nothing
    * happens until both the dispatcher and the platform callback are set.
    */
   public final void updateDispatcherRegistration(boolean shouldRegister) {
      OnBackInvokedDispatcher invokedDispatcher = this.dispatcher;
      OnBackInvokedCallback invokedCallback = this.callback;
      if(invokedDispatcher != null && invokedCallback != null) {
         if(shouldRegister && !this.registered) {
            BackInvokedApi.register(invokedDispatcher, invokedCallback);
            this.registered = true;
         } else if(!shouldRegister) {
            if(this.registered) {
               BackInvokedApi.unregister(invokedDispatcher, invokedCallback);
               this.registered = false;
               return;
            }

         }
      }
   }

   public final void updateEnabledCallbacks() {
      boolean wasEnabled = this.enabled;
      boolean anyEnabled = false;
      DequeList list = this.callbacks;
      if(!list.isEmpty()) {
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            if(((BackCallback)iterator.next()).isEnabled) {
               anyEnabled = true;
               break;
            }
         }
      }

      this.enabled = anyEnabled;
      // Registration changes only when the flag flips, e.g. false to true registers once; more
      // enabled entries cause no further calls.
      if(anyEnabled != wasEnabled && Build.VERSION.SDK_INT >= 33) {
         this.updateDispatcherRegistration(anyEnabled);
      }

   }
}
