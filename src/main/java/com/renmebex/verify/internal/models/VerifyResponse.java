/*
 * Models the result of verifyQR and verifyByCode. Data holds the authenticity flag, the document
 * and the student, plus blocks for the ID card, certificate, transcript and testimonial. Object
 * fields left unset stay null, so readers must check each block before using it. Semester and
 * Course are shared by Certificate, Transcript and Testimonial, so changing them changes all
 * three.
 */
package com.renmebex.verify.internal.models;

import java.util.List;

public class VerifyResponse {
    public boolean success;
    public String message;
    public Data data;

    public static class Data {
        /**
         * A primitive boolean, so an absent value reads as false rather than null.
         */
        public boolean is_authentic;
        public Document document;
        public Student student;
        public String verified_at;
        public String verification_result;
        public IdCardDetails id_card_details;
        public Certificate certificate;
        public Transcript transcript;
        public Testimonial testimonial;
    }

    public static class IdCardDetails {
        public String blood_group;
        public String emergency_contact;
        public String emergency_phone;
    }

    public static class Certificate {
        public String certificate_number;
        public String degree_title;
        public String award_date;
        public String classification;
        /**
         * With primitive types, a missing cgpa or total_credits reads as 0, the same as a real
         * zero.
         */
        public double cgpa;
        public int total_credits;
        public String transcript_number;
        public List<Semester> semesters;
    }

    public static class Semester {
        public String semester_name;
        public String academic_year;
        /**
         * The semester GPA is stored as received; nothing here recomputes it from the courses.
         */
        public double gpa;
        public List<Course> courses;
    }

    public static class Course {
        public String code;
        public String name;
        public double marks;
        public String grade;
        public double grade_points;
        public int credits;
    }

    /**
     * Holds overall_gpa and cgpa as separate fields, and nothing here relates one to the other.
     */
    public static class Transcript {
        public String transcript_number;
        public int total_credits;
        public double overall_gpa;
        public double cgpa;
        public String note;
        public List<Semester> semesters;
    }

    public static class Testimonial {
        public String transcript_number;
        public int total_credits;
        public double overall_gpa;
        public String classification;
        public double cgpa;
        public String note;
        public List<Semester> semesters;
    }

    /**
     * Dates are kept as strings in whatever format the response carries, so callers must parse
     * them before comparing.
     */
    public static class Document {
        public String code;
        public String type;
        public String type_code;
        public String status;
        public String issue_date;
        public String expiry_date;
        /**
         * revoked_at and revocation_reason stay null when the response omits them.
         */
        public String revoked_at;
        public String revocation_reason;
    }

    public static class Student {
        public String registration_number;
        public String full_name;
        public String first_name;
        public String last_name;
        public String gender;
        public String faculty_name;
        public String program_name;
        public String program_code;
        public String year_of_study;
        public String student_type;
        public String photo_url;
    }
}
