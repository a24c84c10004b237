/*
 * Wraps a search response's status and its SearchList booklets, and merge_current can regroup them
 * so that booklets flagged as current collapse into one leading entry.
 */
package com.gallebex.scanningschool.bean.contentbean;

import java.util.ArrayList;
import java.util.List;

public class PageSearch<T> {

    private String status;
    private List<SearchList> booklets;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<SearchList> getBooklets() {
        return booklets;
    }

    public void setBooklets(List<SearchList> booklets) {
        this.booklets = booklets;
    }

    // 把所有当前学期的册合并为列表首位的一项
    public void merge_current() {
        List<SearchList> tmp_books = new ArrayList<>();
        SearchList current = new SearchList();
        List<SearchSection> searchSections = new ArrayList<>();

        // Booklets whose is_current equals "1" give their sections to the new head and are
        // dropped, so is_current must be non-null. The others keep their order: A(current, 2
        // sections), B, C(current, 1) becomes [当前学期 with 3 sections, B].
        for (SearchList searchList : booklets) {
            if (searchList.getIs_current().equals("1"))
                searchSections.addAll(searchList.getSections());
            else
                tmp_books.add(searchList);
        }
        current.setBooklet_name("当前学期");
        current.setSections(searchSections);

        // The list is rewritten in place. The new head has no is_current, so a second merge would
        // throw.
        booklets.clear();
        booklets.add(current);
        booklets.addAll(tmp_books);
    }
}
