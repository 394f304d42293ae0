/*
 * Entity that holds only a nullable Long key, for the TestDaoDao table.
 */
package com.dorrorel.im.model;

/**
 * TestDaoDao 的实体，只有主键。
 */
public class TestDao {

    private Long id;

    public TestDao() {
    }

    public TestDao(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
