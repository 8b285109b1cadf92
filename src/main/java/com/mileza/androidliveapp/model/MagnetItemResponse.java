/*
 * Holds a nested response: top-level strings, a list of Category that each carry a list of
 * Magnets, and a list of Magnets_question. Getters and setters pass values straight through with
 * no checks. Lists are stored and returned as the same ArrayList reference, so changes made
 * through a getter's result change the response itself. Each level's toString concatenates its
 * fields, and nested lists print through ArrayList's toString, which calls each element's toString
 * in turn.
 */
package com.mileza.androidliveapp.model;

import java.util.ArrayList;

public class MagnetItemResponse {
    /**
     * All strings are kept exactly as given. filesize and versionNumber stay text, so a numeric
     * comparison must parse them first, and a null value must be handled before that.
     */
    private String Status;

    private String filesize;

    private String linkForAppleOnly;

    /**
     * Null until setCategory runs, so getCategory can return null on a fresh instance.
     */
    private ArrayList<Category> category;

    /**
     * This field shares its name with the inner class Magnets_question. Java keeps field names and
     * type names apart, so the type argument still means the class.
     */
    private ArrayList<Magnets_question> Magnets_question;

    private String Magnet_allmagnetgallery;

    private String versionNumber;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getLinkForAppleOnly() {
        return linkForAppleOnly;
    }

    public void setLinkForAppleOnly(String linkForAppleOnly) {
        this.linkForAppleOnly = linkForAppleOnly;
    }

    public ArrayList<Category> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<Category> category) {
        this.category = category;
    }

    public ArrayList<Magnets_question> getMagnets_question() {
        return Magnets_question;
    }

    public void setMagnets_question(ArrayList<Magnets_question> Magnets_question) {
        this.Magnets_question = Magnets_question;
    }

    public String getMagnet_allmagnetgallery() {
        return Magnet_allmagnetgallery;
    }

    public void setMagnet_allmagnetgallery(String Magnet_allmagnetgallery) {
        this.Magnet_allmagnetgallery = Magnet_allmagnetgallery;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    @Override
    public String toString() {
        // Unset fields appear as the text null. The two lists expand into bracketed element lists,
        // so one call can produce long output for a large response.
        return "ClassPojo [Status = " + Status + ", filesize = " + filesize + ", linkForAppleOnly = " + linkForAppleOnly + ", category = " + category + ", Magnets_question = " + Magnets_question + ", Magnet_allmagnetgallery = " + Magnet_allmagnetgallery + ", versionNumber = " + versionNumber + "]";
    }

    /**
     * Category is a non-static inner class. Its constructor takes a hidden reference to an
     * enclosing MagnetItemResponse, so an instance must be created as outer.new Category().
     */
    public class Category {
        private String p_category;

        private String p_cat_id;

        /**
         * The field is private and has no accessor in this class, so code outside Category sees
         * its contents only in the text from toString.
         */
        private ArrayList<Magnets> Magnets;

        public String getP_category() {
            return p_category;
        }

        public void setP_category(String p_category) {
            this.p_category = p_category;
        }

        public String getP_cat_id() {
            return p_cat_id;
        }

        public void setP_cat_id(String p_cat_id) {
            this.p_cat_id = p_cat_id;
        }

        @Override
        public String toString() {
            // Magnets is printed first, ahead of p_category and p_cat_id, even though it is
            // declared last.
            return "ClassPojo [Magnets = " + Magnets + ", p_category = " + p_category + ", p_cat_id = " + p_cat_id + "]";
        }

        /**
         * Magnets is inner to Category, so creating one needs a Category instance, which in turn
         * needs a MagnetItemResponse. It holds thirteen strings, including its own p_category and
         * p_cat_id. Nothing keeps these in step with the same-named fields of the enclosing
         * Category.
         */
        public class Magnets {
            private String p_real_magnet;

            private String p_category;

            private String p_magnet;

            private String p_description;

            private String p_datetime;

            private String p_name;

            /**
             * The five tip fields are declared, and also printed, in the order 3, 2, 1, 5, 4. That
             * order does not affect behavior.
             */
            private String p_tip3;

            private String p_tip2;

            private String p_tip1;

            private String p_tip5;

            private String p_cat_id;

            private String p_tip4;

            private String p_id;

            public String getP_description() {
                return p_description;
            }

            public void setP_description(String p_description) {
                this.p_description = p_description;
            }

            public String getP_name() {
                return p_name;
            }

            public void setP_name(String p_name) {
                this.p_name = p_name;
            }

            public String getP_tip3() {
                return p_tip3;
            }

            public void setP_tip3(String p_tip3) {
                this.p_tip3 = p_tip3;
            }

            public String getP_tip2() {
                return p_tip2;
            }

            public void setP_tip2(String p_tip2) {
                this.p_tip2 = p_tip2;
            }

            public String getP_tip1() {
                return p_tip1;
            }

            public void setP_tip1(String p_tip1) {
                this.p_tip1 = p_tip1;
            }

            public String getP_tip5() {
                return p_tip5;
            }

            public void setP_tip5(String p_tip5) {
                this.p_tip5 = p_tip5;
            }

            public String getP_cat_id() {
                return p_cat_id;
            }

            public void setP_cat_id(String p_cat_id) {
                this.p_cat_id = p_cat_id;
            }

            public String getP_tip4() {
                return p_tip4;
            }

            public void setP_tip4(String p_tip4) {
                this.p_tip4 = p_tip4;
            }

            public String getP_real_magnet() {
                return p_real_magnet;
            }

            public void setP_real_magnet(String p_real_magnet) {
                this.p_real_magnet = p_real_magnet;
            }

            public String getP_category() {
                return p_category;
            }

            public void setP_category(String p_category) {
                this.p_category = p_category;
            }

            public String getP_id() {
                return p_id;
            }

            public void setP_id(String p_id) {
                this.p_id = p_id;
            }

            public String getP_datetime() {
                return p_datetime;
            }

            public void setP_datetime(String p_datetime) {
                this.p_datetime = p_datetime;
            }

            public String getP_magnet() {
                return p_magnet;
            }

            public void setP_magnet(String p_magnet) {
                this.p_magnet = p_magnet;
            }

            @Override
            public String toString() {
                return "ClassPojo [p_description = " + p_description + ", p_name = " + p_name + ", p_tip3 = " + p_tip3 + ", p_tip2 = " + p_tip2 + ", p_tip1 = " + p_tip1 + ", p_tip5 = " + p_tip5 + ", p_cat_id = " + p_cat_id + ", p_tip4 = " + p_tip4 + ", p_real_magnet = " + p_real_magnet + ", p_category = " + p_category + ", p_id = " + p_id + ", p_datetime = " + p_datetime + ", p_magnet = " + p_magnet + "]";
            }
        }
    }

    /**
     * Also a non-static inner class, so it needs an enclosing response instance. Its three fields
     * match those of MagnetsQuestionArrayList, but the two types are unrelated, so values must be
     * copied between them one field at a time.
     */
    public class Magnets_question {
        private String q_id;

        private String date_modified;

        private String questions;

        public String getQ_id() {
            return q_id;
        }

        public void setQ_id(String q_id) {
            this.q_id = q_id;
        }

        public String getDate_modified() {
            return date_modified;
        }

        public void setDate_modified(String date_modified) {
            this.date_modified = date_modified;
        }

        public String getQuestions() {
            return questions;
        }

        public void setQuestions(String questions) {
            this.questions = questions;
        }

        @Override
        public String toString() {
            return "ClassPojo [q_id = " + q_id + ", date_modified = " + date_modified + ", questions = " + questions + "]";
        }
    }
}
