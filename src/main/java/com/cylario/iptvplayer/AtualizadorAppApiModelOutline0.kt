package com.cylario.iptvplayer
