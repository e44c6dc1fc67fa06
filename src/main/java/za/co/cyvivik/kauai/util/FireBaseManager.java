/*
 * Connects the logged-in account to a Firebase database and keeps app state in step with it. The
 * constructor sets the Android context and runs init, which reuses an existing auth or fetches a
 * custom token through the activity, retrying every 500 ms while the fetch returns null. Once
 * authenticated, initPostAuth attaches listeners under the user's node. Voucher changes rebuild
 * the static voucher list and broadcast a change intent, point changes are written to the local
 * point store, and unshown pop-ups are displayed through the activity and then stamped. A failed
 * auth, token JSON that won't parse or a cancelled login check leads to logout, which stops
 * pop-ups, drops the auth and hands over to the activity's logout.
 */
package za.co.cyvivik.kauai.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.firebase.client.AuthData;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ServerValue;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.cyvivik.kauai.activities.HomeActivity;
import za.co.cyvivik.kauai.classes.AsyncTaskListener;
import za.co.cyvivik.kauai.classes.Pref;
import za.co.cyvivik.kauai.dataobjects.Points;
import za.co.cyvivik.kauai.models.Device;
import za.co.cyvivik.kauai.models.HtmlPopUpModel;
import za.co.cyvivik.kauai.models.PointModel;
import za.co.cyvivik.kauai.models.SimplePopUpModel;
import za.co.cyvivik.kauai.models.VoucherModel;
import za.co.cyvivik.kauai.models.VoucherTypeModel;

public class FireBaseManager {

    private static final String TAG = FireBaseManager.class.getSimpleName();

    /**
     * The %s in this and USER_URL is filled with the account number read from the session in init.
     */
    private static final String ONLINE = "kauai/online/%s";

    private static final String USER_URL = "kauai/users/%s";

    /**
     * The database root comes from the firebase.url system property, falling back to the default
     * shown.
     */
    private static final String BASE_URL = System.getProperty("firebase.url", "https://demo-app.firebaseio.example/");

    private Firebase mFirebase;

    /**
     * Last value read from .info/connected by connectedValueEventListener.
     */
    private boolean isConnected = false;

    Firebase userRef;
    Firebase onlineRef;

    static {
        // Runs once when the class loads, before any reference here is built, so the client keeps
        // its cached data on disk.
        Firebase.getDefaultConfig().setPersistenceEnabled(true);
    }

    private HomeActivity ctx;

    private PopUpListener mHtmlPopUpListener;

    private PopUpListener mSimplePopUpListener;

    // The type listener of each listed voucher, with the reference it listens on.
    private final Map<ValueEventListener, Firebase> mVoucherTypeListeners = new HashMap<ValueEventListener, Firebase>();

    public static FireBaseManager newInstance(HomeActivity ctx) {
        return new FireBaseManager(ctx);
    }

    private FireBaseManager(HomeActivity ctx) {
        this.ctx = ctx;
        // The library needs the Android context set before the references in init are created.
        Firebase.setAndroidContext(ctx);
        init();
    }

    private void init() {

        final String userId = new Pref(this.ctx).getSession("accountNumber");

        mFirebase = new Firebase(BASE_URL);

        // Both references are rebuilt on every init call, including the delayed retries.
        userRef = mFirebase.child(String.format(USER_URL, userId));
        onlineRef = mFirebase.child(String.format(ONLINE, userId));

        final Firebase.AuthResultHandler authHandler = new Firebase.AuthResultHandler() {

            @Override
            public void onAuthenticated(AuthData authData) {
                initPostAuth(userId);
            }

            @Override
            public void onAuthenticationError(FirebaseError firebaseError) {
                logout();
            }

        };

        AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
            @Override
            public void onTaskCompleted(String result) {
                // A null result means no token came back; init runs again after 500 ms, rebuilding
                // mFirebase and the references and asking for a token anew, with no cap on
                // attempts.
                if(null == result) {
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    init();
                                }
                            }, 500);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing firebaseToken key gives an empty string instead of an
                        // exception.
                        String token = jsonObject.optString("firebaseToken", "");

                        mFirebase.authWithCustomToken(token, authHandler);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        logout();
                    }
                }
            }
        };

        // An auth the client already holds skips the token fetch and goes straight to the
        // listeners.
        if(mFirebase.getAuth()==null){
            ctx.getFireBaseToken(asyncTaskListener);
        } else {
            initPostAuth(userId);
        }
    }

    /**
     * Attaches the listeners that need an authenticated connection; reached from init when an auth
     * exists, or from onAuthenticated.
     */
    private void initPostAuth(String userId){

        mFirebase.child(".info/connected").addValueEventListener(connectedValueEventListener);
        setupVoucherListeners();
        setupPointListeners(userId);
        setupLoginCheck();
        registerPopUpListeners(this.ctx);

    }

    public void registerPopUpListeners(Context ctx) {
        // Without an auth nothing is created or registered.
        if(mFirebase.getAuth() != null) {

            // The two pop-up listeners are attached to Firebase once; later calls only swap the
            // context and re-enable them. Each query matches children whose shownAt is 0, meaning
            // not yet shown.
            if (mHtmlPopUpListener == null || mSimplePopUpListener == null) {

                mHtmlPopUpListener = new PopUpListener(PopUpListener.PopUpType.HTML);
                userRef.child("popups/html").orderByChild("shownAt").equalTo(0).
                        addChildEventListener(mHtmlPopUpListener);

                mSimplePopUpListener = new PopUpListener(PopUpListener.PopUpType.SIMPLE);
                userRef.child("popups/simple").orderByChild("shownAt").equalTo(0).
                        addChildEventListener(mSimplePopUpListener);
            }

            // The context is replaced on every call, so pop-ups go to the activity that registered
            // last.
            mHtmlPopUpListener.setActivityContext(ctx);
            mSimplePopUpListener.setActivityContext(ctx);

            // Registering also shows any pop-ups that were queued while unregistered.
            mHtmlPopUpListener.registerListener();
            mSimplePopUpListener.registerListener();

        }
    }

    /**
     * The Firebase listeners stay attached; unregistering only makes new pop-ups wait in their
     * queue.
     */
    public void unregisterPopUpListeners() {
        if (mHtmlPopUpListener != null && mSimplePopUpListener != null) {

            mHtmlPopUpListener.unregisterListener();
            mSimplePopUpListener.unregisterListener();
        }
    }

    /**
     * Pop-ups are stopped first so none is shown during the logout.
     */
    private void logout() {

        unregisterPopUpListeners();

        Firebase.goOffline();
        this.mFirebase.unauth();
        Firebase.goOnline();

        this.ctx.getCommonFunction().logout();
    }

    private ValueEventListener connectedValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The presence records are rewritten on every reconnect, because the onDisconnect
            // actions set earlier have already run when the connection dropped.
            isConnected = dataSnapshot.getValue(Boolean.class);
            if (isConnected) {
                updateOnlinePresence();
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
        }
    };

    private void updateOnlinePresence() {

        // Server timestamps are used so the times come from the database clock, not the device.
        this.userRef.child("connection/connectedAt").setValue(ServerValue.TIMESTAMP);
        this.userRef.child("connection/online").setValue("yes");

        // disconnectedAt is cleared while connected and set again by the server when this client
        // disconnects; the online flag is removed at the same moment.
        this.userRef.child("connection/disconnectedAt").removeValue();
        this.userRef.child("connection/disconnectedAt").onDisconnect().setValue(ServerValue.TIMESTAMP);
        this.userRef.child("connection/online").onDisconnect().removeValue();

        //set device information on user
        this.userRef.child("device").setValue(Device.newInstance(this.ctx));

        //set online presence
        this.onlineRef.child("connectedAt").setValue(ServerValue.TIMESTAMP);
        this.onlineRef.child("device").setValue(Device.newInstance(this.ctx));
        // The whole online entry for this account is deleted by the server on disconnect.
        this.onlineRef.onDisconnect().removeValue();
    }

    private void setupVoucherListeners() {

        Firebase vouchers = this.userRef
                .child("vouchers");

        vouchers.addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot snap) {
                // The static list is cleared on every change and rebuilt from the full snapshot.
                VoucherModel.allThemVouchers.clear();
                // The type listeners of the vouchers listed before are removed; each voucher
                // listed now gets its own below.
                for (Map.Entry<ValueEventListener, Firebase> typeListener : mVoucherTypeListeners.entrySet()) {
                    typeListener.getValue().removeEventListener(typeListener.getKey());
                }
                mVoucherTypeListeners.clear();

                // With no vouchers no type listener will fire, so the broadcast is sent here
                // instead.
                if (!snap.getChildren().iterator().hasNext()) {
                    // No vouchers exist!
                    ctx.getApplicationContext()
                            .sendBroadcast(new Intent("za.co.cyvivik.kauai.VOUCHERS_CHANGED"));
                }

                for (DataSnapshot child : snap.getChildren()) {
                    final VoucherModel voucher = child.getValue(VoucherModel.class);
                    // An empty type stands in until the type listener delivers the real one, so
                    // the voucher never holds a null type from here.
                    voucher.setType(new VoucherTypeModel());
                    // Add the new voucher to the array immediately
                    VoucherModel.allThemVouchers.add(voucher);
                    // Create a new listener for the child voucher type
                    ValueEventListener voucherTypeListener = new ValueEventListener() {
                        public void onDataChange(DataSnapshot snapshot) {
                            VoucherTypeModel type =
                                    snapshot.getValue(VoucherTypeModel.class);
                            // The type may be null if nothing is stored at that path. Each
                            // snapshot triggers its own broadcast, so three vouchers give three
                            // broadcasts on first load and one more for each later type change.
                            voucher.setType(type);
                            ctx.getApplicationContext()
                                    .sendBroadcast(new Intent("za.co.cyvivik.kauai.VOUCHERS_CHANGED"));
                        }

                        public void onCancelled(FirebaseError firebaseError) {
                        }
                    };
                    // Register the new listener so we receive future changes
                    Firebase voucherTypeRef = userRef.getRoot()
                            .child(voucher.getVoucherType());
                    // voucherType is read as a path from the database root, not from the user's
                    // node.
                    voucherTypeRef.addValueEventListener(voucherTypeListener);
                    // Recorded so the next vouchers snapshot can detach this listener before
                    // adding new ones.
                    mVoucherTypeListeners.put(voucherTypeListener, voucherTypeRef);
                }
            }

            public void onCancelled(FirebaseError error) {
            }
        });
    }

    private void setupPointListeners(final String userId) {
        this.userRef.child("points").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snap) {
                // Built fresh from the snapshot on each change and keyed by the account number.
                Points _point = new Points();
                _point.setAccount_number(userId);
                // Each count is read as an int, and an absent one as 0.
                _point.setCoffee(snap.child("coffee").getValue(int.class));
                _point.setSmoothie(snap.child("smoothie").getValue(int.class));
                _point.setProtein_smoothie(snap.child("protein").getValue(int.class));

                PointModel pointModel = new PointModel(ctx);
                // Upserts one local row per account: with no row the points are inserted;
                // otherwise the row with the existing id is overwritten, e.g. coffee 3 replaces
                // coffee 2.
                Points currentPoints = pointModel.getPointByAccountNumber(userId);

                if(currentPoints == null) {
                    pointModel.addPoint(_point);
                } else {
                    pointModel.updatePoint(_point, currentPoints.get_id());
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    private void setupLoginCheck(){
        // Changes to login-check are ignored; only onCancelled, which fires when reading the node
        // is no longer allowed, forces a logout.
        this.userRef.child("login-check").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snap) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.d(TAG, "forced logout");

                logout();
            }
        });

    }

    /**
     * Shows each matching pop-up child once while registered, and queues snapshots that arrive
     * while unregistered until registerListener replays them.
     */
    private static class PopUpListener implements ChildEventListener {

        public static final String SHOWN_AT_POP_UP_FIELD = "shownAt";

        enum PopUpType {
            HTML,
            SIMPLE
        }

        private PopUpType mPopUpType;

        private Context mCtx;

        private boolean mIsListenerRegisteredInActivity;

        private List<DataSnapshot> mPendingPopUps;

        private PopUpListener(PopUpType type) {
            this.mPopUpType = type;
            this.mPendingPopUps = new ArrayList<>();
        }

        public void setActivityContext(Context ctx) {
            this.mCtx = ctx;
        }

        public void registerListener() {
            // The flag is set before the replay so replayed snapshots are shown rather than queued
            // again, and the list isn't added to while it is being iterated.
            this.mIsListenerRegisteredInActivity = true;
            checkPendingPopUps();
        }

        private void checkPendingPopUps() {
            for (DataSnapshot snapshot : this.mPendingPopUps) {
                // Passes an empty previous-child key, which onChildAdded doesn't use.
                onChildAdded(snapshot, "");
            }
            this.mPendingPopUps.clear();
        }

        public void unregisterListener() {
            this.mIsListenerRegisteredInActivity = false;
        }

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            if (!mIsListenerRegisteredInActivity) {
                mPendingPopUps.add(dataSnapshot);
                return;
            }

            switch (this.mPopUpType) {

                case HTML:
                    HtmlPopUpModel html = dataSnapshot.getValue(HtmlPopUpModel.class);
                    showHtmlPopUp(html);
                    break;
                case SIMPLE:
                    SimplePopUpModel simple = dataSnapshot.getValue(SimplePopUpModel.class);
                    showSimplePopUp(simple);
                    break;
                default:
                    break;
            }

            // Stamping shownAt with the server time takes the child out of the shownAt == 0 query,
            // so the same pop-up isn't delivered again.
            dataSnapshot.child(SHOWN_AT_POP_UP_FIELD).getRef().setValue(ServerValue.TIMESTAMP);
        }
        
        /**
         * Displays only when the context is a HomeActivity.
         */
        private void showHtmlPopUp(HtmlPopUpModel html){
            //show pop up html
            if(this.mCtx instanceof HomeActivity) {
                ((HomeActivity) mCtx).showPopupWebView(html.getHtml());
            }
        }

        private void showSimplePopUp(SimplePopUpModel simple) {

            if(this.mCtx instanceof HomeActivity) {
                Dialog dialog = ((HomeActivity) mCtx)
                        .showNotificationAlert(simple.getHeading(), simple.getDescription(), "", false);

                // Reward pop-ups open the rewards screen when their dialog is dismissed.
                if(simple.isReward()) {
                    goToRewardOnDismiss(dialog);
                }
            }
        }

        /**
         * The cast is sound because showSimplePopUp calls this only after checking that mCtx is a
         * HomeActivity; mCtx is read when the dialog is dismissed.
         */
        private void goToRewardOnDismiss(Dialog dialog) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((HomeActivity) mCtx).loadRewards();
                }
            });
        }

        /**
         * Changes, removals and moves of pop-up children are ignored; only additions are handled.
         */
        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    }
}
