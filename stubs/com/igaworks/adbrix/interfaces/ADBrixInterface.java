// Stand-in for IGAWorks' com.igaworks.adbrix.interfaces.ADBrixInterface (the IGAWorks/Adbrix ad tracking
// service is not served here): the cohort a user can be put in.
package com.igaworks.adbrix.interfaces;

public interface ADBrixInterface {
    enum CohortVariable {
        COHORT_1
    }
}
