/*
 * Looks up two sets of R.mipmap ids for a stage string such as "2-3": three photos for that exact
 * stage and three result images shared by all levels of one colour. The constructor fills both
 * arrays once, running result before photo, and the getters then read them. Any key outside 1-1 to
 * 4-3 leaves both arrays null.
 */
package com.velnoto.ftvargame.tool.ar_tool;

import com.velnoto.ftvargame.R;

public class ResultSetUp {
    /**
     * Three photo drawable ids for the exact stage, as set by photo().
     */
    private int[] photo;
    /**
     * Three ids per colour group: success image, stage heart and album title, in that index order.
     */
    private int[] result;

    /**
     * photo() must run second, so its per-stage array is the one getPhoto returns for every known
     * stage. A null stage throws NullPointerException from the first switch.
     */
    public ResultSetUp(String gameStage) {

        result(gameStage);
        photo(gameStage);
    }


    /**
     * Each of the twelve stages gets its own three photos. A key that matches no case leaves photo
     * unchanged.
     */
    private void photo(String gameStage) {
        switch (gameStage) {
            case "1-1":
                //绿色
                photo = new int[]{R.mipmap.photo_green_1, R.mipmap.photo_green_2, R.mipmap.photo_green_3};
                break;
            case "1-2":
                //绿色2
                photo = new int[]{R.mipmap.photo_green_two_1, R.mipmap.photo_green_two_2, R.mipmap.photo_green_two_3};
                break;
            case "1-3":
                //绿色3
                photo = new int[]{R.mipmap.photo_green_three_1, R.mipmap.photo_green_three_2, R.mipmap.photo_green_three_3};
                break;
            case "2-1":
                //蓝色
                photo = new int[]{R.mipmap.photo_blue_one_1, R.mipmap.photo_blue_one_2, R.mipmap.photo_blue_one_3};
                break;
            case "2-2":
                //蓝色2
                photo = new int[]{R.mipmap.photo_blue_two_1, R.mipmap.photo_blue_two_2, R.mipmap.photo_blue_two_3};
                break;
            case "2-3":
                //蓝色3
                photo = new int[]{R.mipmap.photo_blue_three_1, R.mipmap.photo_blue_three_2, R.mipmap.photo_blue_three_3};
                break;
            case "3-1":
                //黄色
                photo = new int[]{R.mipmap.photo_yellow_one_1, R.mipmap.photo_yellow_one_2, R.mipmap.photo_yellow_one_3};
                break;
            case "3-2":
                //黄色2
                photo = new int[]{R.mipmap.photo_yellow_two_1, R.mipmap.photo_yellow_two_2, R.mipmap.photo_yellow_two_3};
                break;
            case "3-3":
                //黄色3
                photo = new int[]{R.mipmap.photo_yellow_three_1, R.mipmap.photo_yellow_three_2, R.mipmap.photo_yellow_three_3};
                break;
            case "4-1":
                //红色
                photo = new int[]{R.mipmap.photo_red_one_1, R.mipmap.photo_red_one_2, R.mipmap.photo_red_one_3};
                break;
            case "4-2":
                //红色2
                photo = new int[]{R.mipmap.photo_red_two_1, R.mipmap.photo_red_two_2, R.mipmap.photo_red_two_3};
                break;
            case "4-3":
                //红色3
                photo = new int[]{R.mipmap.photo_red_three_1, R.mipmap.photo_red_three_2, R.mipmap.photo_red_three_3};
                break;
        }
    }

    /**
     * Uses fall-through so the three levels of a colour share one result array; only the first
     * digit decides which array is chosen.
     */
    private void result(String gameStage) {
        switch (gameStage) {
            case "1-1":
            case "1-2":
            case "1-3":
                //绿色
                result = new int[]{R.mipmap.success_green_image, R.mipmap.green_stage_heart, R.mipmap.album_green_theme_title};
                break;
            case "2-1":
            case "2-2":
            case "2-3":
                result = new int[]{R.mipmap.success_blue_image, R.mipmap.blue_stage_heart, R.mipmap.album_blue_theme_title};
                photo = new int[]{R.mipmap.photo_blue_one_1, R.mipmap.photo_blue_one_2, R.mipmap.photo_blue_one_3};
                break;
            case "3-1":
            case "3-2":
            case "3-3":
                result = new int[]{R.mipmap.success_yellow_image, R.mipmap.yellow_stage_heart, R.mipmap.album_yellow_theme_title};
                photo = new int[]{R.mipmap.photo_blue_one_1, R.mipmap.photo_blue_one_2, R.mipmap.photo_blue_one_3};
                break;
            case "4-1":
            case "4-2":
            case "4-3":
                result = new int[]{R.mipmap.success_red_image, R.mipmap.red_stage_heart, R.mipmap.album_red_theme_title};
                photo = new int[]{R.mipmap.photo_blue_one_1, R.mipmap.photo_blue_one_2, R.mipmap.photo_blue_one_3};
                break;

        }
    }

    /**
     * Returns the internal array itself, not a copy. Its length is 3 for every known stage, and it
     * is null otherwise.
     */
    public int[] getPhoto() {
        return photo;
    }

    /**
     * whichResult must be 0 to 2, or this throws ArrayIndexOutOfBoundsException. For an unknown
     * stage, result is null and this throws NullPointerException.
     */
    public int getResult(int whichResult) {
        return result[whichResult];
    }
}
