/*
 * Holds per-stage tuning for falling items, chosen once in the constructor from a stage string
 * such as "1-2". It keeps three parallel arrays (drawable ids, score changes and rising
 * probability values) plus a size-range multiplier and a speed multiplier. The first digit selects
 * a colour's image set and the second a level, and every colour uses the same multiplier pairs per
 * level (1/1, 0.9/1.2, 0.8/1.8). Nothing changes after construction; callers read everything
 * through the getters.
 */
package com.velnoto.ftvargame.tool.ar_tool;

import com.velnoto.ftvargame.R;

public class FallSetUp {
    /**
     * R.mipmap drawable ids of the items that can fall. Index i here lines up with index i of
     * fallScore and fallProbability, and in every stage the last entry is game_kh_coin.
     */
    private int[] fallBitmapId;
    /**
     * Score change for the item at the same index. Negative values come first and pair with the
     * deduct images, positives follow, and the coin at the end is worth 10 in every stage.
     */
    private int[] fallScore;
    /**
     * Values per item index that rise strictly in every stage and end at 115, 120 or 165. For 1-1
     * the first value is 10, and the steps between neighbours are 5, 15, 15, 30, 30 and 10.
     */
    private int[] fallProbability;
    /**
     * Size-range multiplier: 1 at level 1, 0.9 at level 2 and 0.8 at level 3, for every colour.
     */
    private float rangeSizeMagnification;
    /**
     * Speed multiplier: 1, 1.2 and 1.8 for levels 1, 2 and 3.
     */
    private float speedMagnification;

    /**
     * Fills all five fields from the stage key. A null key throws NullPointerException, because a
     * String switch calls hashCode. A key outside 1-1 to 4-3 matches no case, so the arrays stay
     * null and both multipliers stay 0f.
     */
    public FallSetUp(String gameStage) {
        switch (gameStage) {
            // This is the only stage with seven items, because it has no lv3 deduct image. Its
            // arrays have length 7 while every other stage has length 8, so index 7 is out of
            // bounds here.
            case "1-1":
                //绿色
                fallBitmapId = new int[]{R.mipmap.game_green_deduct_lv1, R.mipmap.game_green_deduct_lv2, R.mipmap.game_green_fall_gain_lv1_one, R.mipmap.game_green_fall_gain_lv1_two,R.mipmap.game_green_fall_gain_lv2, R.mipmap.game_green_fall_gain_lv3, R.mipmap.game_kh_coin};
                fallScore = new int[]{-1, -2, 1, 1, 2, 3,10};
                fallProbability = new int[]{10, 15, 30, 45, 75, 105,115};
                rangeSizeMagnification = 1;
                speedMagnification = 1f;
                break;
            // Adds the lv3 deduct image, worth -3, before the gains, and all three arrays keep an
            // equal length of 8.
            case "1-2":
                //绿色2
                fallBitmapId = new int[]{R.mipmap.game_green_deduct_lv1, R.mipmap.game_green_deduct_lv2, R.mipmap.game_green_deduct_lv3,R.mipmap.game_green_fall_gain_lv1_one, R.mipmap.game_green_fall_gain_lv1_two,R.mipmap.game_green_fall_gain_lv2, R.mipmap.game_green_fall_gain_lv3, R.mipmap.game_kh_coin};
                fallScore = new int[]{-1, -2, -3, 1, 1, 2, 3,10};
                fallProbability = new int[]{10, 20, 40, 47, 55, 70, 110,120};
                rangeSizeMagnification = 0.9f;
                speedMagnification = 1.2f;
                break;
            case "1-3":
                //绿色3
                fallBitmapId = new int[]{R.mipmap.game_green_deduct_lv1, R.mipmap.game_green_deduct_lv2, R.mipmap.game_green_deduct_lv3, R.mipmap.game_green_fall_gain_lv1_one, R.mipmap.game_green_fall_gain_lv1_two, R.mipmap.game_green_fall_gain_lv2, R.mipmap.game_green_fall_gain_lv3, R.mipmap.game_kh_coin};
                fallScore = new int[]{-1, -2, -3, 1, 1, 2, 3, 10};
                fallProbability = new int[]{15, 30, 70, 80, 90, 110, 150, 165};
                rangeSizeMagnification = 0.8f;
                speedMagnification = 1.8f;
                break;
            // Blue uses the same images and scores at all three levels; only fallProbability and
            // the multipliers differ. Two deduct images share the score -2 and two gain images
            // share 2.
            case "2-1":
                //蓝色
                fallBitmapId = new int[]{R.mipmap.game_blue_fall_deduct_lv1, R.mipmap.game_blue_fall_deduct_lv2_one, R.mipmap.game_blue_fall_deduct_lv2_two, R.mipmap.game_blue_fall_gain_lv1, R.mipmap.game_blue_fall_gain_lv2_one, R.mipmap.game_blue_fall_gain_lv2_two, R.mipmap.game_blue_fall_gain_lv3, R.mipmap.game_kh_coin};
                fallScore = new int[]{-1, -2, -2, 1, 2, 2, 3, 10};
                fallProbability = new int[]{10, 12, 15, 45, 60, 75, 105, 115};
                rangeSizeMagnification = 1f;
                speedMagnification = 1f;
                break;
            case "2-2":
                //蓝色2
                fallBitmapId = new int[]{R.mipmap.game_blue_fall_deduct_lv1, R.mipmap.game_blue_fall_deduct_lv2_one, R.mipmap.game_blue_fall_deduct_lv2_two, R.mipmap.game_blue_fall_gain_lv1, R.mipmap.game_blue_fall_gain_lv2_one, R.mipmap.game_blue_fall_gain_lv2_two, R.mipmap.game_blue_fall_gain_lv3, R.mipmap.game_kh_coin};
                fallScore = new int[]{-1, -2, -2, 1, 2, 2, 3, 10};
                fallProbability = new int[]{10, 25, 40, 55, 62, 70, 110, 120};
                rangeSizeMagnification = 0.9f;
                speedMagnification = 1.2f;
                break;
            case "2-3":
                //蓝色3
                fallBitmapId = new int[]{R.mipmap.game_blue_fall_deduct_lv1, R.mipmap.game_blue_fall_deduct_lv2_one, R.mipmap.game_blue_fall_deduct_lv2_two, R.mipmap.game_blue_fall_gain_lv1, R.mipmap.game_blue_fall_gain_lv2_one, R.mipmap.game_blue_fall_gain_lv2_two, R.mipmap.game_blue_fall_gain_lv3, R.mipmap.game_kh_coin};
                fallScore = new int[]{-1, -2, -2, 1, 2, 2, 3, 10};
                fallProbability = new int[]{15, 42, 70, 90, 100, 110, 150, 165};
                rangeSizeMagnification = 0.8f;
                speedMagnification = 1.8f;
                break;
            // Yellow, like red below, keeps one set of images and scores for its three levels,
            // with -2 twice among the deducts and 1 twice among the gains.
            case "3-1":

                //黄色
                fallBitmapId = new int[]{R.mipmap.game_yellow_fall_deduct_lv1, R.mipmap.game_yellow_fall_deduct_lv2_one, R.mipmap.game_yellow_fall_deduct_lv2_two, R.mipmap.game_yellow_fall_gain_lv1_one, R.mipmap.game_yellow_fall_gain_lv1_two, R.mipmap.game_yellow_fall_gain_lv2, R.mipmap.game_yellow_fall_gain_lv3, R.mipmap.game_kh_coin};
                fallScore = new int[]{-1, -2, -2, 1, 1, 2, 3, 10};
                fallProbability = new int[]{10, 12, 15, 30, 45, 75, 105, 115};
                rangeSizeMagnification = 1f;
                speedMagnification = 1f;
                break;
            case "3-2":
                //黄色2
                fallBitmapId = new int[]{R.mipmap.game_yellow_fall_deduct_lv1, R.mipmap.game_yellow_fall_deduct_lv2_one, R.mipmap.game_yellow_fall_deduct_lv2_two, R.mipmap.game_yellow_fall_gain_lv1_one, R.mipmap.game_yellow_fall_gain_lv1_two, R.mipmap.game_yellow_fall_gain_lv2, R.mipmap.game_yellow_fall_gain_lv3, R.mipmap.game_kh_coin};
                fallScore = new int[]{-1, -2, -2, 1, 1, 2, 3, 10};
                fallProbability = new int[]{10, 25, 40, 47, 55, 70, 110, 120};
                rangeSizeMagnification = 0.9f;
                speedMagnification = 1.2f;
                break;
            case "3-3":
                //黄色3
                fallBitmapId = new int[]{R.mipmap.game_yellow_fall_deduct_lv1, R.mipmap.game_yellow_fall_deduct_lv2_one, R.mipmap.game_yellow_fall_deduct_lv2_two, R.mipmap.game_yellow_fall_gain_lv1_one, R.mipmap.game_yellow_fall_gain_lv1_two, R.mipmap.game_yellow_fall_gain_lv2, R.mipmap.game_yellow_fall_gain_lv3, R.mipmap.game_kh_coin};
                fallScore = new int[]{-1, -2, -2, 1, 1, 2, 3, 10};
                // 3-3 and 4-3 share this table, which differs from 2-3's only in the fourth and
                // fifth values (80 and 90 instead of 90 and 100).
                fallProbability = new int[]{15, 42, 70, 80, 90, 110, 150, 165};
                rangeSizeMagnification = 0.8f;
                speedMagnification = 1.8f;
                break;
            case "4-1":
                //红色
                fallBitmapId = new int[]{R.mipmap.game_red_fall_deduct_lv1, R.mipmap.game_red_fall_deduct_lv2_one, R.mipmap.game_red_fall_deduct_lv2_two, R.mipmap.game_red_fall_gain_lv1_one, R.mipmap.game_red_fall_gain_lv1_two, R.mipmap.game_red_fall_gain_lv2, R.mipmap.game_red_fall_gain_lv3, R.mipmap.game_kh_coin};
                fallScore = new int[]{-1, -2, -2, 1, 1, 2, 3, 10};
                fallProbability = new int[]{10, 12, 15, 30, 45, 75, 105, 115};
                rangeSizeMagnification = 1f;
                speedMagnification = 1f;
                break;
            case "4-2":
                //红色2
                fallBitmapId = new int[]{R.mipmap.game_red_fall_deduct_lv1, R.mipmap.game_red_fall_deduct_lv2_one, R.mipmap.game_red_fall_deduct_lv2_two, R.mipmap.game_red_fall_gain_lv1_one, R.mipmap.game_red_fall_gain_lv1_two, R.mipmap.game_red_fall_gain_lv2, R.mipmap.game_red_fall_gain_lv3, R.mipmap.game_kh_coin};
                fallScore = new int[]{-1, -2, -2, 1, 1, 2, 3, 10};
                fallProbability = new int[]{10, 25, 40, 47, 55, 70, 110, 120};
                rangeSizeMagnification = 0.9f;
                speedMagnification = 1.2f;
                break;
            case "4-3":
                //红色3
                fallBitmapId = new int[]{R.mipmap.game_red_fall_deduct_lv1, R.mipmap.game_red_fall_deduct_lv2_one, R.mipmap.game_red_fall_deduct_lv2_two, R.mipmap.game_red_fall_gain_lv1_one, R.mipmap.game_red_fall_gain_lv1_two, R.mipmap.game_red_fall_gain_lv2, R.mipmap.game_red_fall_gain_lv3, R.mipmap.game_kh_coin};
                fallScore = new int[]{-1, -2, -2, 1, 1, 2, 3, 10};
                fallProbability = new int[]{15, 42, 70, 80, 90, 110, 150, 165};
                rangeSizeMagnification = 0.8f;
                speedMagnification = 1.8f;
                break;
        }

    }

    /**
     * Returns the field itself, not a copy, so writing to the returned array changes this stage's
     * data for every later reader. Returns null for an unknown stage.
     */
    public int[] getFallBitmapId() {
        return fallBitmapId;
    }

    public int[] getFallScore() {
        return fallScore;
    }

    /**
     * Uses the same index order as getFallBitmapId and getFallScore, so callers must index the
     * three arrays together.
     */
    public int[] getFallProbability() {
        return fallProbability;
    }

    /**
     * Returns 0f for an unknown stage, since no case sets it.
     */
    public float getRangeSizeMagnification() {
        return rangeSizeMagnification;
    }

    public float getSpeedMagnification() {
        return speedMagnification;
    }
}
