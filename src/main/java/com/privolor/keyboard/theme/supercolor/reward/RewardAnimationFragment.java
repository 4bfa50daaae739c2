/*
 * Plays a reward reveal. A Lottie gift animation starts once the reward image has either loaded or
 * failed to load. When playback passes set frames, the reward card flies in through an AnimatorSet
 * and the gift switches to an endless loop over its later frames. The activity-scoped rewards view
 * model is marked animating on creation and cleared only when the card animation ends, and
 * backdrop taps are ignored until then. A later tap dismisses the reveal and, when the arguments
 * allow, asks the view model to open the reward.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import animated.wallpapers.future.clock.widget.R;

import com.airbnb.lottie.LottieAnimationView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class RewardAnimationFragment extends Fragment{

    private static final String TAG = "RewardAnimationFragment";
    private static final String ARG_REWARD_IMAGE_URL = "arg_reward_image_url";
    private static final String ARG_OPEN_REWARD_ON_FINISH = "arg_open_reward_on_finish";

    private RewardsViewModel viewModel;
    private String imageUrl;
    /**
     * Guards that make the card animation and the loop setup run once each, although the frame
     * listener fires on every update.
     */
    private boolean cardShown;
    private boolean loopStarted;

    private ImageView imageView;
    private LottieAnimationView animationView;
    /**
     * Built once in onViewCreated and started from the frame listener; its end clears the view
     * model's animating flag.
     */
    private AnimatorSet animatorSet;
    private ViewGroup cardView;

    /**
     * Creates a new instance of {@link RewardAnimationFragment}
     * @param rewardImageUrl location of reward image asset
     * @param openRewardOnFinish whether or not the reward should be opened when user dismissed the animation.
     * @return a new instance of {RewardAnimationFragment}.
     */
    public static RewardAnimationFragment newInstance(String rewardImageUrl, boolean openRewardOnFinish) {
        Bundle args = new Bundle();
        args.putString(ARG_REWARD_IMAGE_URL, rewardImageUrl);
        args.putBoolean(ARG_OPEN_REWARD_ON_FINISH, openRewardOnFinish);
        RewardAnimationFragment fragment = new RewardAnimationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean shouldOpenRewardOnFinish() {
        Bundle arguments = getArguments();
        // Returns false with no arguments at all, yet true when arguments exist but lack this key.
        if (arguments == null) return false;
        return arguments.getBoolean(ARG_OPEN_REWARD_ON_FINISH, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(RewardsViewModel.class);
        // Set before the view exists, so taps are rejected from the start until
        // animatorEndListener clears it.
        viewModel.setAnimating(true);
        imageUrl = getRewardImageUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reward_animation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup parent = view.findViewById(R.id.reward_animation_parent);
        // The whole backdrop receives the dismiss tap.
        parent.setOnClickListener(clickListener);

        cardView = view.findViewById(R.id.reward_animation_card);
        // Hidden until the gift passes frame 158; the card animator then scales it up from zero.
        cardView.setVisibility(View.GONE);

        imageView = view.findViewById(R.id.reward_animation_image);
        animationView = view.findViewById(R.id.reward_animation_gift);

        // Both must run before the image request, because its callback starts the gift animation,
        // and the frame listener then uses cardView and animatorSet.
        setupAnimationView();
        buildCardAnimator();

        RequestCreator request = Picasso.get().load(imageUrl);
        request.placeholder(R.drawable.image_loading_placeholder);
        // The callback plays the gift on success and on error alike, so the reveal proceeds even
        // when the image fails.
        request.into(imageView, picassoCallback);
    }

    private final Callback picassoCallback = new Callback() {
        @Override
        public void onSuccess() {
            playAnimation();
        }

        @Override
        public void onError(Exception e) {
            Log.e(TAG, "picassoImageResult - onError");
            playAnimation();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling drops the pending Picasso callback, and removing the listeners stops the
        // frame listener from touching a destroyed layout.
        Picasso.get().cancelRequest(imageView);
        if (animationView != null) {
            animationView.removeAllUpdateListeners();
            animationView.removeAllAnimatorListeners();
            animationView.cancelAnimation();
        }
    }

    private void startLoop() {
        // Every later repeat restarts at frame 240 and runs to the end; the current pass has
        // already gone beyond frame 240 when this is called.
        animationView.setMinFrame(240);
        animationView.setMaxProgress(1f);
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        animationView.setRepeatMode(ValueAnimator.RESTART);
    }

    private void showCardAndPlay() {
        cardView.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    private void playAnimation() {
        animationView.playAnimation();
    }

    private String getRewardImageUrl() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Gives an empty string when arguments or the key are absent.
            return arguments.getString(ARG_REWARD_IMAGE_URL, "");
        }
        return "";
    }

    /**
     * Build the animator that will make the reward card fly up and rotate.
     */
    private void buildCardAnimator() {
        // moveZ lifts the card from -100 to -200 px on the Y axis within 70 ms, then it holds
        // there while the card grows over 890 ms.
        ObjectAnimator moveZ = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Y, -100f, -200f);
        moveZ.setInterpolator(new AccelerateInterpolator());
        moveZ.setStartDelay(0);
        moveZ.setDuration(70);
        moveZ.setRepeatMode(ObjectAnimator.RESTART);
        moveZ.setRepeatCount(0);

        ObjectAnimator growX = ObjectAnimator.ofFloat(cardView, View.SCALE_X, 0f, 1f);
        growX.setInterpolator(new AccelerateDecelerateInterpolator());
        growX.setStartDelay(0);
        growX.setDuration(890);
        growX.setRepeatMode(ObjectAnimator.RESTART);
        growX.setRepeatCount(0);

        ObjectAnimator growY = ObjectAnimator.ofFloat(cardView, View.SCALE_Y, 0f, 1f);
        growY.setInterpolator(new AccelerateDecelerateInterpolator());
        growY.setStartDelay(0);
        growY.setDuration(890);
        growY.setRepeatMode(ObjectAnimator.RESTART);
        growY.setRepeatCount(0);

        // rotY starts at 630 ms and lasts 260 ms, so the full turn ends at 890 ms, together with
        // the growth.
        ObjectAnimator rotY = ObjectAnimator.ofFloat(cardView, View.ROTATION_Y, 0f, -360f);
        rotY.setInterpolator(new AccelerateDecelerateInterpolator());
        rotY.setStartDelay(630);
        rotY.setDuration(260);
        rotY.setRepeatMode(ObjectAnimator.RESTART);
        rotY.setRepeatCount(0);

        // With a single value, zDown animates from whatever translationY holds when it starts
        // (-200 after moveZ) back to 0.
        ObjectAnimator zDown = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Y, 0f);
        zDown.setInterpolator(new AccelerateDecelerateInterpolator());
        zDown.setStartDelay(890);
        zDown.setDuration(210);
        zDown.setRepeatMode(ObjectAnimator.RESTART);
        zDown.setRepeatCount(0);

        animatorSet = new AnimatorSet();
        // The first four run together; zDown starts when that group ends at 890 ms and then waits
        // its own 890 ms delay, so the card drops back at about 1780 ms and the set ends near 1990
        // ms.
        animatorSet.play(moveZ).with(growX).with(growY).with(rotY).before(zDown);
        animatorSet.addListener(animatorEndListener);
    }

    private final AnimatorListenerAdapter animatorEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Only from here on are backdrop taps accepted, since the click listener returns while
            // animating is true.
            viewModel.setAnimating(false);
        }
    };

    private void setupAnimationView() {
        animationView.addAnimatorUpdateListener(frameListener);
        // A single pass at first; startLoop switches to infinite repeats once frame 240 is passed.
        animationView.setRepeatCount(0);
        animationView.setRepeatMode(ValueAnimator.RESTART);
        animationView.setVisibility(View.VISIBLE);
    }

    private final ValueAnimator.AnimatorUpdateListener frameListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int currentFrame = animationView.getFrame();
            // The > checks mean the card shows on the first update beyond frame 158 and the loop
            // is set on the first beyond 240, even if the exact frame was skipped.
            if (currentFrame > 158 && !cardShown) {
                cardShown = true;
                showCardAndPlay();
            }

            if (currentFrame > 240 && !loopStarted) {
                loopStarted = true;
                startLoop();
            }
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewModel.isAnimating()) return;

            // Both branches dismiss; opening the reward is added after the dismiss only when
            // shouldOpenRewardOnFinish is true.
            if (shouldOpenRewardOnFinish()) {
                viewModel.dismissAnimation();
                viewModel.openReward();
            } else {
                viewModel.dismissAnimation();
            }
        }
    };
}
