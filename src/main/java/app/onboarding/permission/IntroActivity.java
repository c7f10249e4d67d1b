package app.onboarding.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import study.bible.grace.to.you.HomeActivity;
import study.bible.grace.to.you.R;
import study.bible.grace.to.you.tools.AppHelper;

/**
 * The onboarding pages, shown once on the first run. The button moves to the next page; on the
 * last page it marks the intro as shown (pref "introShown") and opens home.
 */
public class IntroActivity extends AppCompatActivity {

    private static final int pages = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewPager pager = new ViewPager(this);
        // A fixed id lets the pager find its restored pages again.
        pager.setId(R.id.intro_pager);
        // The pages react to setUserVisibleHint, so the adapter keeps that behaviour.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return PermissionPageFragment.newInstance(position, pages);
            }

            @Override
            public int getCount() {
                return pages;
            }
        });

        Button nextButton = new Button(this);
        nextButton.setText(R.string.intro_continue);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pager.getCurrentItem() < pages - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    AppHelper.INSTANCE.getPreferences(IntroActivity.this).edit().putBoolean("introShown", true).apply();
                    Intent intent = new Intent(IntroActivity.this, HomeActivity.class);
                    intent.putExtra("Ref", "IntroActivity");
                    startActivity(intent);
                    finish();
                }
            }
        });

        FrameLayout root = new FrameLayout(this);
        root.addView(pager);
        int margin = AppHelper.INSTANCE.dpToPx(this, 16.0f);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        buttonParams.setMargins(margin, margin, margin, margin);
        root.addView(nextButton, buttonParams);
        setContentView(root);
    }
}
