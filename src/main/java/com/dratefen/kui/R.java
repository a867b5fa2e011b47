package com.dratefen.kui;

public final class R {
  private R() {
  }
}
